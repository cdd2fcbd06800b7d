/*
 * Handles the positive button of a confirmation dialog in one of two ways, picked by kind. Kind 0
 * hands the dialog to ShowError.copyErrorToClipboard. Any other kind builds a
 * DeleteSelectedImagesTask from the stored activity, database and item list and gives it to the
 * activity's executor. The untyped fields are cast differently in each branch, so callers must
 * pass values of the types their kind expects.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.example.myapplication.DataBase.AppDatabase;
import com.example.myapplication.DeleteSelectedImagesTask;
import com.example.myapplication.MainActivity;
import com.example.myapplication.Tool.ShowError;

import java.io.Serializable;
import java.util.ArrayList;

public final class ConfirmListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the clipboard copy, and every other value selects deletion.
     */
    public final int kind;
    public final Object owner;
    public final Object context;
    public final Serializable data;

    public ConfirmListener(Object owner, Object context, Serializable data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object target = this.context;
        Serializable serializable = this.data;
        Object source = this.owner;
        switch (kind) {
            case 0:
                ShowError.copyErrorToClipboard((ShowError) source, (AppCompatActivity) target, (String) serializable, dialogInterface, which);
                return;
            default: {
                MainActivity activity = (MainActivity) source;
                ArrayList items = (ArrayList) serializable;
                AppDatabase database = (AppDatabase) target;
                DeleteSelectedImagesTask task = new DeleteSelectedImagesTask(activity, database, items);
                activity.executor.execute(task);
                return;
            }
        }
    }
}
