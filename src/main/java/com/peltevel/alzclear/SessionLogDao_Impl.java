/*
 * Stores, removes and lists session log records in the `session_logs` SQLite table through Room,
 * implementing `SessionLogDao`. The constructor builds three reusable statement helpers from the
 * shared `RoomDatabase`: one for inserts, one for deletes by id and one for comment updates. The
 * three write methods are suspend calls that run through `CoroutinesRoom.execute`, and each wraps
 * its single statement in its own transaction. `getAllLogsFlow` runs a query again whenever the
 * table changes and turns each row back into a `SessionLog`. It reads columns by name, while the
 * insert binds values by position, so both must follow the same column list.
 */
package com.peltevel.alzclear;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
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
public final class SessionLogDao_Impl implements SessionLogDao {
  // Shared by every helper and operation, and transactions begin and end on this object.
  private final RoomDatabase __db;

  // The insert uses `INSERT OR ABORT`, so a row that breaks a constraint, such as a duplicate key,
  // makes the insert throw instead of replacing the existing row.
  private final EntityInsertionAdapter<SessionLog> __insertionAdapterOfSessionLog;

  // Matches rows by `id` alone, and every other field of the passed log is ignored.
  private final EntityDeletionOrUpdateAdapter<SessionLog> __deletionAdapterOfSessionLog;

  // One statement reused across calls, so each use must pair `acquire` with `release`.
  private final SharedSQLiteStatement __preparedStmtOfUpdateComment;

  public SessionLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSessionLog = new EntityInsertionAdapter<SessionLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // `nullif(?, 0)` stores an id of 0 as NULL and leaves any other id unchanged: 0 becomes
        // NULL, 42 stays 42. If `id` is the table's integer primary key, SQLite then picks a fresh
        // key. The 22 placeholders follow the column list in order, so `bind` must use indexes 1
        // to 22 in that same order.
        return "INSERT OR ABORT INTO `session_logs` (`id`,`timestamp`,`durationMs`,`targetFrequency`,`sessionType`,`comment`,`flickerMode`,`isFullBrightness`,`isExpertMode`,`useSplitScreen`,`audioSource`,`stimulationMode`,`natureSoundsActive`,`colorHexA`,`colorHexB`,`glitches`,`averageFps`,`modulationDepth`,`baseFrequency`,`isSymmetricFlicker`,`thetaStartDelay`,`thetaStopAfter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SessionLog entity) {
        // Non-null fields are bound directly. Nullable ones get an explicit `bindNull` rather than
        // a null passed to a typed bind call.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTimestamp());
        statement.bindLong(3, entity.getDurationMs());
        statement.bindDouble(4, entity.getTargetFrequency());
        statement.bindString(5, entity.getSessionType());
        if (entity.getComment() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getComment());
        }
        if (entity.getFlickerMode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFlickerMode());
        }
        // Booleans are stored as the integers 1 and 0, and the reader turns any nonzero value back
        // into true.
        final int _tmp = entity.isFullBrightness() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isExpertMode() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2 = entity.getUseSplitScreen() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        if (entity.getAudioSource() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAudioSource());
        }
        if (entity.getStimulationMode() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getStimulationMode());
        }
        final int _tmp_3 = entity.getNatureSoundsActive() ? 1 : 0;
        statement.bindLong(13, _tmp_3);
        if (entity.getColorHexA() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getColorHexA());
        }
        if (entity.getColorHexB() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getColorHexB());
        }
        statement.bindLong(16, entity.getGlitches());
        statement.bindDouble(17, entity.getAverageFps());
        if (entity.getModulationDepth() == null) {
          statement.bindNull(18);
        } else {
          // The boxed `Float` is widened to double for binding, while the reader takes it back
          // with `getFloat`.
          statement.bindDouble(18, entity.getModulationDepth());
        }
        if (entity.getBaseFrequency() == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.getBaseFrequency());
        }
        final int _tmp_4 = entity.isSymmetricFlicker() ? 1 : 0;
        statement.bindLong(20, _tmp_4);
        if (entity.getThetaStartDelay() == null) {
          statement.bindNull(21);
        } else {
          // The boxed `Integer` is widened to long, and the reader takes it back with `getInt`.
          statement.bindLong(21, entity.getThetaStartDelay());
        }
        if (entity.getThetaStopAfter() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getThetaStopAfter());
        }
      }
    };
    this.__deletionAdapterOfSessionLog = new EntityDeletionOrUpdateAdapter<SessionLog>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deleting an id that has no row removes nothing and raises no error.
        return "DELETE FROM `session_logs` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SessionLog entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateComment = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the comment and placeholder 2 the id, and `updateComment` binds them in
        // that order.
        final String _query = "UPDATE session_logs SET comment = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SessionLog log, final Continuation<? super Unit> $completion) {
    // The `Object` return and `Continuation` parameter are the Java shape of a Kotlin suspend
    // function. Passing true runs the callable as a transaction, off the caller's thread, and
    // suspends the caller until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the insert throws, `setTransactionSuccessful` is skipped and `endTransaction` rolls
        // the transaction back, so no partial row is left.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSessionLog.insert(log);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final SessionLog log, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` runs the delete bound to this log's id. The count of affected rows it returns
          // is discarded.
          __deletionAdapterOfSessionLog.handle(log);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateComment(final long id, final String comment,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is released in the outer `finally` even when the update fails, so later
        // calls can acquire it again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateComment.acquire();
        int _argIndex = 1;
        // Both arguments are bound before the transaction opens, at indexes matching the `?` order
        // in the UPDATE.
        _stmt.bindString(_argIndex, comment);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An id with no matching row changes zero rows, and this is not treated as an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateComment.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<SessionLog>> getAllLogsFlow() {
    // `timestamp DESC` puts the newest log first in every emitted list.
    final String _sql = "SELECT * FROM session_logs ORDER BY timestamp DESC";
    // The query object has no arguments and is reused for every re-run of the flow. It is released
    // only in `finalize`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches `session_logs`. Each insert, delete or update committed through this database
    // invalidates the table and makes the flow re-run `call`, emitting a fresh list. Passing false
    // means the read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"session_logs"}, new Callable<List<SessionLog>>() {
      @Override
      @NonNull
      public List<SessionLog> call() throws Exception {
        // The cursor is closed in `finally`, so it is freed whether mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run, so the mapping does not depend on the
          // column order of `SELECT *`. A missing column throws instead of yielding wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfTargetFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFrequency");
          final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionType");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfFlickerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "flickerMode");
          final int _cursorIndexOfIsFullBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullBrightness");
          final int _cursorIndexOfIsExpertMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isExpertMode");
          final int _cursorIndexOfUseSplitScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "useSplitScreen");
          final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audioSource");
          final int _cursorIndexOfStimulationMode = CursorUtil.getColumnIndexOrThrow(_cursor, "stimulationMode");
          final int _cursorIndexOfNatureSoundsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "natureSoundsActive");
          final int _cursorIndexOfColorHexA = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHexA");
          final int _cursorIndexOfColorHexB = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHexB");
          final int _cursorIndexOfGlitches = CursorUtil.getColumnIndexOrThrow(_cursor, "glitches");
          final int _cursorIndexOfAverageFps = CursorUtil.getColumnIndexOrThrow(_cursor, "averageFps");
          final int _cursorIndexOfModulationDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "modulationDepth");
          final int _cursorIndexOfBaseFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "baseFrequency");
          final int _cursorIndexOfIsSymmetricFlicker = CursorUtil.getColumnIndexOrThrow(_cursor, "isSymmetricFlicker");
          final int _cursorIndexOfThetaStartDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "thetaStartDelay");
          final int _cursorIndexOfThetaStopAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "thetaStopAfter");
          // The list is sized from the row count, and an empty table yields an empty list rather
          // than null.
          final List<SessionLog> _result = new ArrayList<SessionLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpDurationMs;
            _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            final double _tmpTargetFrequency;
            _tmpTargetFrequency = _cursor.getDouble(_cursorIndexOfTargetFrequency);
            final String _tmpSessionType;
            _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
            final String _tmpComment;
            // Nullable columns are checked with `isNull` first, so a stored NULL stays null
            // instead of being read as a value.
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmpComment = null;
            } else {
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
            }
            final String _tmpFlickerMode;
            if (_cursor.isNull(_cursorIndexOfFlickerMode)) {
              _tmpFlickerMode = null;
            } else {
              _tmpFlickerMode = _cursor.getString(_cursorIndexOfFlickerMode);
            }
            final boolean _tmpIsFullBrightness;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFullBrightness);
            // Any nonzero integer counts as true, for example 1 or 5, while 0 counts as false.
            _tmpIsFullBrightness = _tmp != 0;
            final boolean _tmpIsExpertMode;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsExpertMode);
            _tmpIsExpertMode = _tmp_1 != 0;
            final boolean _tmpUseSplitScreen;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUseSplitScreen);
            _tmpUseSplitScreen = _tmp_2 != 0;
            final String _tmpAudioSource;
            if (_cursor.isNull(_cursorIndexOfAudioSource)) {
              _tmpAudioSource = null;
            } else {
              _tmpAudioSource = _cursor.getString(_cursorIndexOfAudioSource);
            }
            final String _tmpStimulationMode;
            if (_cursor.isNull(_cursorIndexOfStimulationMode)) {
              _tmpStimulationMode = null;
            } else {
              _tmpStimulationMode = _cursor.getString(_cursorIndexOfStimulationMode);
            }
            final boolean _tmpNatureSoundsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNatureSoundsActive);
            _tmpNatureSoundsActive = _tmp_3 != 0;
            final String _tmpColorHexA;
            if (_cursor.isNull(_cursorIndexOfColorHexA)) {
              _tmpColorHexA = null;
            } else {
              _tmpColorHexA = _cursor.getString(_cursorIndexOfColorHexA);
            }
            final String _tmpColorHexB;
            if (_cursor.isNull(_cursorIndexOfColorHexB)) {
              _tmpColorHexB = null;
            } else {
              _tmpColorHexB = _cursor.getString(_cursorIndexOfColorHexB);
            }
            final int _tmpGlitches;
            _tmpGlitches = _cursor.getInt(_cursorIndexOfGlitches);
            final float _tmpAverageFps;
            // The value was written with `bindDouble` but is read as float, so it comes back at
            // float precision.
            _tmpAverageFps = _cursor.getFloat(_cursorIndexOfAverageFps);
            // Boxed numeric fields need the `isNull` check, because `getFloat` or `getInt` on a
            // NULL column gives 0, which would merge "unset" with zero.
            final Float _tmpModulationDepth;
            if (_cursor.isNull(_cursorIndexOfModulationDepth)) {
              _tmpModulationDepth = null;
            } else {
              _tmpModulationDepth = _cursor.getFloat(_cursorIndexOfModulationDepth);
            }
            final Double _tmpBaseFrequency;
            if (_cursor.isNull(_cursorIndexOfBaseFrequency)) {
              _tmpBaseFrequency = null;
            } else {
              _tmpBaseFrequency = _cursor.getDouble(_cursorIndexOfBaseFrequency);
            }
            final boolean _tmpIsSymmetricFlicker;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSymmetricFlicker);
            _tmpIsSymmetricFlicker = _tmp_4 != 0;
            final Integer _tmpThetaStartDelay;
            if (_cursor.isNull(_cursorIndexOfThetaStartDelay)) {
              _tmpThetaStartDelay = null;
            } else {
              _tmpThetaStartDelay = _cursor.getInt(_cursorIndexOfThetaStartDelay);
            }
            final Integer _tmpThetaStopAfter;
            if (_cursor.isNull(_cursorIndexOfThetaStopAfter)) {
              _tmpThetaStopAfter = null;
            } else {
              _tmpThetaStopAfter = _cursor.getInt(_cursorIndexOfThetaStopAfter);
            }
            // The arguments are positional, so their order must match the `SessionLog` constructor
            // exactly. Swapping two same-typed values, such as the two colour strings, would
            // compile but store the data crosswise.
            final SessionLog _item = new SessionLog(_tmpId,_tmpTimestamp,_tmpDurationMs,_tmpTargetFrequency,_tmpSessionType,_tmpComment,_tmpFlickerMode,_tmpIsFullBrightness,_tmpIsExpertMode,_tmpUseSplitScreen,_tmpAudioSource,_tmpStimulationMode,_tmpNatureSoundsActive,_tmpColorHexA,_tmpColorHexB,_tmpGlitches,_tmpAverageFps,_tmpModulationDepth,_tmpBaseFrequency,_tmpIsSymmetricFlicker,_tmpThetaStartDelay,_tmpThetaStopAfter);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when this callable is garbage-collected, because the flow may
      // run it many times while it is observed.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The list is empty: no type converters are used, and every field maps directly to an SQLite
  // integer, real or text column.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
