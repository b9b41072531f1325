/*
 * Stores and reads CustomMusic rows in the custom_music table of a RoomDatabase. Writes go through
 * prepared adapters or a shared statement, and each runs in its own transaction through
 * CoroutinesRoom.execute, which completes the suspend call through its Continuation. Reads map
 * cursor columns to CustomMusic by name and turn the isSelected integer into a boolean.
 * getAllMusicFlow returns a Flow that re-queries when custom_music changes, while getSelectedMusic
 * and getMusicById query once and yield null when no row matches. selectMusic runs the interface's
 * default body inside one transaction, so what it does through this DAO commits or rolls back as a
 * unit.
 */
package com.peltevel.alzclear;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomMusicDao_Impl implements CustomMusicDao {
  // Source of every statement and cursor here, and of the begin, mark-successful and end
  // transaction calls that wrap each write.
  private final RoomDatabase __db;

  // Compiled once and reused for every insert call; it binds all four columns of the given
  // CustomMusic.
  private final EntityInsertionAdapter<CustomMusic> __insertionAdapterOfCustomMusic;

  // Matches rows by id only, so the other fields of the passed CustomMusic do not affect which row
  // is deleted.
  private final EntityDeletionOrUpdateAdapter<CustomMusic> __deletionAdapterOfCustomMusic;

  // Finds the row by its current id and rewrites all four columns of it.
  private final EntityDeletionOrUpdateAdapter<CustomMusic> __updateAdapterOfCustomMusic;

  // Acquired and released around each deselectAll call, so the compiled UPDATE is reused instead
  // of rebuilt each time.
  private final SharedSQLiteStatement __preparedStmtOfDeselectAll;

  public CustomMusicDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomMusic = new EntityInsertionAdapter<CustomMusic>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id is bound as NULL through nullif, so SQLite picks the key for a new row. Any
        // other id is inserted as given, and OR REPLACE replaces a row that already has that id.
        return "INSERT OR REPLACE INTO `custom_music` (`id`,`name`,`fileName`,`isSelected`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final CustomMusic value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getFileName());
        // Booleans are stored as 1 or 0; the readers below treat any nonzero value as true.
        final int _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__deletionAdapterOfCustomMusic = new EntityDeletionOrUpdateAdapter<CustomMusic>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `custom_music` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final CustomMusic value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCustomMusic = new EntityDeletionOrUpdateAdapter<CustomMusic>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a constraint violation throws and undoes this statement, and the
        // surrounding transaction in update is then ended without being marked successful.
        return "UPDATE OR ABORT `custom_music` SET `id` = ?,`name` = ?,`fileName` = ?,`isSelected` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final CustomMusic value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getFileName());
        final int _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The WHERE id and the SET id are the same value, so a row's id never changes here: for id
        // 5 this runs SET id = 5 ... WHERE id = 5, and if no row has id 5 nothing is changed.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeselectAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so it clears the flag on every row of the table.
        final String _query = "UPDATE custom_music SET isSelected = 0";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final CustomMusic music, final Continuation<? super Unit> $completion) {
    // The true flag asks CoroutinesRoom to treat the callable as a transactional write; the
    // returned Object is the suspend result.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCustomMusic.insert(music);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final CustomMusic music, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows deleted, which is discarded here, so deleting an id
          // that is not in the table is not an error.
          __deletionAdapterOfCustomMusic.handle(music);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final CustomMusic music, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfCustomMusic.handle(music);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object selectMusic(final long id, final Continuation<? super Unit> $completion) {
    // withTransaction opens one transaction around the whole default body, which runs with this
    // instance as the DAO.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CustomMusicDao.DefaultImpls.selectMusic(CustomMusicDao_Impl.this, id, __cont), $completion);
  }

  @Override
  public Object deselectAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts and released in the outer
        // finally, so it goes back for reuse even when beginTransaction or the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeselectAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeselectAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<CustomMusic>> getAllMusicFlow() {
    final String _sql = "SELECT * FROM custom_music ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells Room which table's changes make the Flow run the callable again and
    // emit a new list; false means the query runs outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"custom_music"}, new Callable<List<CustomMusic>>() {
      @Override
      @NonNull
      public List<CustomMusic> call() throws Exception {
        // The same statement is run on every emission, so it is not released here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name once per query, and the lookup throws if a column is
          // missing from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          // Sized to the row count; an empty table gives an empty list, never null.
          final List<CustomMusic> _result = new ArrayList<CustomMusic>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CustomMusic _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            _item = new CustomMusic(_tmpId,_tmpName,_tmpFileName,_tmpIsSelected);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is finalized, because every re-run of the Flow uses the
        // statement.
        _statement.release();
      }
    });
  }

  @Override
  public Object getSelectedMusic(final Continuation<? super CustomMusic> $completion) {
    // LIMIT 1 returns one row even when several are flagged, and with no ORDER BY which of them is
    // returned is not fixed.
    final String _sql = "SELECT * FROM custom_music WHERE isSelected = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CustomMusic>() {
      @Override
      @Nullable
      public CustomMusic call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final CustomMusic _result;
          // moveToFirst is false for an empty result, which yields null instead of an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            _result = new CustomMusic(_tmpId,_tmpName,_tmpFileName,_tmpIsSelected);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs once, so its statement is released right after the cursor closes,
          // unlike the Flow's statement.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getMusicById(final long id, final Continuation<? super CustomMusic> $completion) {
    final String _sql = "SELECT * FROM custom_music WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite parameters are numbered from 1, so the id fills the single placeholder.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CustomMusic>() {
      @Override
      @Nullable
      public CustomMusic call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final CustomMusic _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            _result = new CustomMusic(_tmpId,_tmpName,_tmpFileName,_tmpIsSelected);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column is mapped inline, including the boolean-to-integer
  // conversion.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
