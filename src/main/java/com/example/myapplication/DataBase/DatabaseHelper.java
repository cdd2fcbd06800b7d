/*
 * Keeps two SQLite tables in users.db through SQLiteOpenHelper. The users table is keyed by a
 * unique username and holds a password plus the chosen project id and name. The projects table is
 * a cached list of project id and name pairs. User methods find, add, update and delete rows by
 * username with bound arguments. Project methods replace the whole list in one transaction and
 * read it back, whole or filtered, sorted by project_id. Each call gets the readable or writable
 * database from the helper, which creates the file on first use.
 */
package com.example.myapplication.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.myapplication.model.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Users who have logged in on this phone, with the project they chose, and the last project list
 * from the server for offline use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "users.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is UNIQUE NOT NULL, so inserting an existing name fails. The _id column exists
        // for cursor adapters.
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE NOT NULL, "
                + "password TEXT, user_project_name TEXT, user_project_id TEXT)");
        db.execSQL("CREATE TABLE projects (project_id TEXT PRIMARY KEY, project_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them, so saved users and the project
        // cache are lost.
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS projects");
        onCreate(db);
    }

    public boolean userExists(String username) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM users WHERE username = ?", new String[]{username})) {
            // moveToFirst is true only if a row matched. try-with-resources closes the cursor on
            // every path.
            return cursor.moveToFirst();
        }
    }

    public boolean checkUser(String username, String password) {
        // Both values must equal the stored ones. The right name with another password gives
        // false.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM users WHERE username = ? AND password = ?", new String[]{username, password})) {
            return cursor.moveToFirst();
        }
    }

    public boolean addUser(String username, String password, String projectId, String projectName) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("user_project_id", projectId);
        values.put("user_project_name", projectName);
        // insert returns -1 on failure, such as a duplicate username, and the new row id
        // otherwise, so true means a row was added.
        return getWritableDatabase().insert("users", null, values) != -1;
    }

    public void updateUserProject(String username, String projectId, String projectName) {
        ContentValues values = new ContentValues();
        values.put("user_project_id", projectId);
        values.put("user_project_name", projectName);
        // A username with no row updates nothing and reports nothing.
        getWritableDatabase().update("users", values, "username = ?", new String[]{username});
    }

    public void updatePassword(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        getWritableDatabase().update("users", values, "username = ?", new String[]{username});
    }

    /**
     * Every user with the _id column that CursorAdapter needs; the caller closes the cursor.
     */
    public Cursor getAllUsers() {
        return getReadableDatabase().rawQuery("SELECT _id, username, password, user_project_name, user_project_id FROM users ORDER BY username", null);
    }

    public boolean deleteUser(String username) {
        // True only when at least one row was removed; an unknown username gives false.
        return getWritableDatabase().delete("users", "username = ?", new String[]{username}) > 0;
    }

    /**
     * Replaces the saved project list with this one.
     */
    public void saveProjects(List<Project> projects) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts share one transaction. If an insert throws, endTransaction
        // runs without setTransactionSuccessful and the old list stays.
        db.beginTransaction();
        try {
            db.delete("projects", null, null);
            for (Project project : projects) {
                ContentValues values = new ContentValues();
                values.put("project_id", project.getProjectId());
                values.put("project_name", project.getProjectName());
                // project_id is the primary key, so with two projects of the same id the later one
                // replaces the earlier.
                db.insertWithOnConflict("projects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Project> getAllProjects() {
        return queryProjects("SELECT project_id, project_name FROM projects ORDER BY project_id", null);
    }

    /**
     * Projects whose name or id contains the keyword, ignoring case.
     */
    public List<Project> searchProjects(String keyword) {
        // Example: keyword AB becomes %ab%, matched against the lowercased name and id, so both
        // Project ab1 and XAB match. A % or _ in the keyword keeps its LIKE meaning.
        String pattern = "%" + keyword.toLowerCase(Locale.ROOT) + "%";
        return queryProjects("SELECT project_id, project_name FROM projects WHERE LOWER(project_name) LIKE ? OR LOWER(project_id) LIKE ? ORDER BY project_id",
                new String[]{pattern, pattern});
    }

    private List<Project> queryProjects(String sql, String[] args) {
        List<Project> projects = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                // Column 0 is the id and column 1 the name, in the order both SELECTs list them.
                projects.add(new Project(cursor.getString(0), cursor.getString(1)));
            }
        }
        return projects;
    }
}
