/*
 * Shows every row of the user table in a list, with passwords masked, a delete button on each row
 * and a back button. onCreate opens the database helper, gets a cursor over all users and binds it
 * through UserCursorAdapter. onDestroy closes that cursor and then the helper.
 */
package com.example.myapplication;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.DataBase.DatabaseHelper;

public class AdminActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE;
    public DatabaseHelper dbHelper;
    public ListView listView;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_admin);
        this.dbHelper = new DatabaseHelper(this);
        this.listView = (ListView) findViewById(R.id.lvUsers);
        Button button = (Button) findViewById(R.id.btnBack);
        // The cursor stays open for the adapter's lifetime, and like any CursorAdapter source it
        // needs an _id column besides the four shown ones.
        Cursor allUsers = this.dbHelper.getAllUsers();
        // Each column name here fills the view id at the same index in to.
        String[] from = {"username", "password", "user_project_name", "user_project_id"};
        int[] to = {R.id.tvUsername, R.id.tvPassword, R.id.tvProjectName, R.id.tvProjectId};
        UserCursorAdapter simpleCursorAdapter = new UserCursorAdapter(this, allUsers, from, to);
        this.listView.setAdapter(simpleCursorAdapter);
        button.setOnClickListener(new ActivityClickListener(this, 1));
    }

    /**
     * Customises two steps of SimpleCursorAdapter binding: the text of the password column and the
     * per-row delete button.
     */
    public static final class UserCursorAdapter extends SimpleCursorAdapter {
        public final AdminActivity activity;

        public UserCursorAdapter(AdminActivity activity, Cursor cursor, String[] from, int[] to) {
            // Flags 0 registers no auto-requery and no content observer.
            super(activity, R.layout.list_item_user, cursor, from, to, 0);
            this.activity = activity;
        }

        @Override
        public void setViewText(TextView textView, String text) {
            // Passwords are masked in the list
            if (textView.getId() == R.id.tvPassword) {
                textView.setText("******");
                return;
            }
            super.setViewText(textView, text);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // getColumnIndexOrThrow throws if the cursor has no username column, and then the
            // delete button is never wired.
            String username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
            view.findViewById(R.id.btnDelete).setOnClickListener(new ActionClickListener(0, this, username));
        }
    }

    @Override
    public final void onDestroy() {
        // This closes the list's cursor and the helper that supplied it.
        ((UserCursorAdapter) this.listView.getAdapter()).getCursor().close();
        this.dbHelper.close();
        super.onDestroy();
    }
}
