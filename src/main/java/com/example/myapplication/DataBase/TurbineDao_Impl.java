/*
 * Stores and reads Turbine rows in the turbines table of a Room database, each row holding
 * turbineId, turbineName and projectId as text. The constructor builds two reusable statement
 * holders on the same database: an insert-or-replace adapter used by insertAll and a shared delete
 * statement used by deleteByProjectId. getTurbinesByProject and searchTurbines each take a pooled
 * query, bind its arguments, map every cursor row to a new Turbine, then close the cursor and
 * return the query to its pool. Each method except getRequiredConverters first checks that it is
 * not running inside a suspending transaction, and both writes run inside a database transaction.
 */
package com.example.myapplication.DataBase;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.myapplication.model.Turbine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TurbineDao_Impl implements TurbineDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Turbine> __insertionAdapterOfTurbine;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

  public TurbineDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTurbine = new EntityInsertionAdapter<Turbine>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // On a uniqueness conflict SQLite deletes the existing row and inserts this one, so
        // inserting a turbine that is already stored overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `turbines` (`turbineId`,`turbineName`,`projectId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final Turbine entity) {
        // Placeholders 1 to 3 follow the column order in the INSERT text, and a null field is
        // bound as SQL NULL because bindString cannot take null.
        if (entity.turbineId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.turbineId);
        }
        if (entity.turbineName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.turbineName);
        }
        if (entity.projectId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.projectId);
        }
      }
    };
    // Room hands out the one cached compiled statement while it is free, so every acquire must be
    // paired with a release.
    this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM turbines WHERE projectId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<Turbine> turbines) {
    __db.assertNotSuspendingTransaction();
    // Running the whole batch in one transaction means a failure on any element rolls back the
    // earlier inserts from the same list; an empty list simply commits with nothing written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTurbine.insert(turbines);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectId.acquire();
    int _argIndex = 1;
    // With a null id the clause becomes projectId = NULL, which is never true in SQL, so nothing
    // is deleted.
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The release sits in an outer finally so the statement goes back for reuse even when
      // binding succeeded but the delete or transaction threw.
      __preparedStmtOfDeleteByProjectId.release(_stmt);
    }
  }

  @Override
  public List<Turbine> getTurbinesByProject(final String projectId) {
    final String _sql = "SELECT * FROM turbines WHERE projectId = ?";
    // The second argument is the number of bind slots; instances come from a pool, which is why
    // the finally block releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false reads the cursor directly without copying it first, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because the query uses SELECT *, and a missing column throws
      // instead of silently reading the wrong value.
      final int _cursorIndexOfTurbineId = CursorUtil.getColumnIndexOrThrow(_cursor, "turbineId");
      final int _cursorIndexOfTurbineName = CursorUtil.getColumnIndexOrThrow(_cursor, "turbineName");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      // The list is sized from the row count, so a project with no turbines gives an empty list,
      // never null.
      final List<Turbine> _result = new ArrayList<Turbine>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Turbine _item;
        _item = new Turbine();
        if (_cursor.isNull(_cursorIndexOfTurbineId)) {
          _item.turbineId = null;
        } else {
          _item.turbineId = _cursor.getString(_cursorIndexOfTurbineId);
        }
        if (_cursor.isNull(_cursorIndexOfTurbineName)) {
          _item.turbineName = null;
        } else {
          _item.turbineName = _cursor.getString(_cursorIndexOfTurbineName);
        }
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _item.projectId = null;
        } else {
          _item.projectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Turbine> searchTurbines(final String projectId, final String keyword) {
    // The parentheses keep the projectId filter applied to both LIKE alternatives, and the keyword
    // fills both slots unchanged, so callers supply any % or _ wildcards: "T1" matches only an id
    // or name equal to T1, ignoring ASCII case, while "%T1%" matches any containing it.
    final String _sql = "SELECT * FROM turbines WHERE projectId = ? AND (turbineId LIKE ? OR turbineName LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    // A null keyword makes both LIKE tests NULL, so the OR is never true and no rows come back.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTurbineId = CursorUtil.getColumnIndexOrThrow(_cursor, "turbineId");
      final int _cursorIndexOfTurbineName = CursorUtil.getColumnIndexOrThrow(_cursor, "turbineName");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final List<Turbine> _result = new ArrayList<Turbine>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Turbine _item;
        _item = new Turbine();
        if (_cursor.isNull(_cursorIndexOfTurbineId)) {
          _item.turbineId = null;
        } else {
          _item.turbineId = _cursor.getString(_cursorIndexOfTurbineId);
        }
        if (_cursor.isNull(_cursorIndexOfTurbineName)) {
          _item.turbineName = null;
        } else {
          _item.turbineName = _cursor.getString(_cursorIndexOfTurbineName);
        }
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _item.projectId = null;
        } else {
          _item.projectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are listed because all three columns map straight to strings.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
