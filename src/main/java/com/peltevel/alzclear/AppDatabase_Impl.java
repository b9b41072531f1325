/*
 * Builds and checks the SQLite schema behind AppDatabase and hands out its two DAOs.
 * createOpenHelper wires a RoomOpenHelper delegate into the configured open-helper factory. The
 * delegate creates both tables on a new file, drops them on a destructive migration, and records
 * the open connection and starts change tracking when the file opens. It also compares the tables
 * on disk against the expected layout before use. createInvalidationTracker names the same two
 * tables so observers learn of writes to them. clearAllTables empties both tables in one
 * transaction, and each DAO getter lazily builds one shared instance under the database's lock.
 */
package com.peltevel.alzclear;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase whose DAO getters and Room hooks are filled in below; MainActivity obtains
 * it through Room.databaseBuilder, which looks this class up by its AppDatabase_Impl name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Null until sessionLogDao() first runs; volatile so the unlocked fast-path read in the getter
  // sees an instance fully published by another thread.
  private volatile SessionLogDao _sessionLogDao;

  // Same lazy, volatile cache as _sessionLogDao, filled by customMusicDao().
  private volatile CustomMusicDao _customMusicDao;

  // Called by RoomDatabase during init with the builder's configuration; the helper opens the file
  // only when a connection is first requested, and only then do the delegate callbacks below run.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 3 matches @Database on AppDatabase; no migrations are given, so an older file fails
    // to open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      // Runs on a brand-new file: session_logs gets 22 columns and custom_music 4, each keyed by
      // an autoincrementing id; every NOT NULL here must match the notNull flag in
      // onValidateSchema.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Booleans are stored as INTEGER and mode or source names as TEXT; with AUTOINCREMENT,
        // SQLite does not reuse the id of a deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `session_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `targetFrequency` REAL NOT NULL, `sessionType` TEXT NOT NULL, `comment` TEXT, `flickerMode` TEXT, `isFullBrightness` INTEGER NOT NULL, `isExpertMode` INTEGER NOT NULL, `useSplitScreen` INTEGER NOT NULL, `audioSource` TEXT, `stimulationMode` TEXT, `natureSoundsActive` INTEGER NOT NULL, `colorHexA` TEXT, `colorHexB` TEXT, `glitches` INTEGER NOT NULL, `averageFps` REAL NOT NULL, `modulationDepth` REAL, `baseFrequency` REAL, `isSymmetricFlicker` INTEGER NOT NULL, `thetaStartDelay` INTEGER, `thetaStopAfter` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `custom_music` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `fileName` TEXT NOT NULL, `isSelected` INTEGER NOT NULL)");
        // room_master_table holds the schema identity; on each later open RoomOpenHelper compares
        // the stored hash with the one passed after the delegate, and a file whose hash differs is
        // refused with an exception.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8bfbe2717063df87735504ed933af09')");
      }

      // Runs on a destructive migration: both tables are dropped, then each registered
      // RoomDatabase.Callback is told, and createAllTables rebuilds them empty.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `session_logs`");
        db.execSQL("DROP TABLE IF EXISTS `custom_music`");
        // The callback list can be null when the builder registered none, so each loop over it is
        // guarded.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs once after createAllTables on a new file and forwards the event to builder callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any create or migrate step.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Publishes the open connection to RoomDatabase and sets up change tracking on it before
        // any user callback sees the database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Drops full-text sync triggers before a migration; with no FTS tables in this schema there
      // are none of its own to remove.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // No FTS tables or views need restoring after a migration, so nothing runs here.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Called after creation, after migrations, and for a file with no identity row; the first
      // table whose live layout differs returns a failure carrying both descriptions, and
      // RoomOpenHelper throws with that text.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Column names, types and NOT NULL follow the INSERT and SELECT lists of the DAO impls.
        final HashMap<String, TableInfo.Column> _columnsSessionLogs = new HashMap<String, TableInfo.Column>(22);
        // Arguments are name, type, notNull, primary-key position, default and origin: id is the
        // only column with position 1, every other column uses 0, and no column declares a
        // default.
        _columnsSessionLogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("targetFrequency", new TableInfo.Column("targetFrequency", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("sessionType", new TableInfo.Column("sessionType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // comment is nullable (notNull false), matching the missing NOT NULL in createAllTables;
        // changing one side only fails validation.
        _columnsSessionLogs.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("flickerMode", new TableInfo.Column("flickerMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("isFullBrightness", new TableInfo.Column("isFullBrightness", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("isExpertMode", new TableInfo.Column("isExpertMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("useSplitScreen", new TableInfo.Column("useSplitScreen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("audioSource", new TableInfo.Column("audioSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("stimulationMode", new TableInfo.Column("stimulationMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("natureSoundsActive", new TableInfo.Column("natureSoundsActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("colorHexA", new TableInfo.Column("colorHexA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("colorHexB", new TableInfo.Column("colorHexB", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("glitches", new TableInfo.Column("glitches", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("averageFps", new TableInfo.Column("averageFps", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("modulationDepth", new TableInfo.Column("modulationDepth", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("baseFrequency", new TableInfo.Column("baseFrequency", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("isSymmetricFlicker", new TableInfo.Column("isSymmetricFlicker", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("thetaStartDelay", new TableInfo.Column("thetaStartDelay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionLogs.put("thetaStopAfter", new TableInfo.Column("thetaStopAfter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so a table that gained an index elsewhere fails
        // the equals check below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessionLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionLogs = new TableInfo("session_logs", _columnsSessionLogs, _foreignKeysSessionLogs, _indicesSessionLogs);
        // Reads the live schema; a missing table comes back with no columns and so never equals
        // the expected info.
        final TableInfo _existingSessionLogs = TableInfo.read(db, "session_logs");
        if (!_infoSessionLogs.equals(_existingSessionLogs)) {
          // The message names the table and its entity class, then prints the expected and the
          // found layout.
          return new RoomOpenHelper.ValidationResult(false, "session_logs(com.peltevel.alzclear.SessionLog).\n"
                  + " Expected:\n" + _infoSessionLogs + "\n"
                  + " Found:\n" + _existingSessionLogs);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomMusic = new HashMap<String, TableInfo.Column>(4);
        _columnsCustomMusic.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomMusic.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomMusic.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomMusic.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomMusic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomMusic = new TableInfo("custom_music", _columnsCustomMusic, _foreignKeysCustomMusic, _indicesCustomMusic);
        final TableInfo _existingCustomMusic = TableInfo.read(db, "custom_music");
        if (!_infoCustomMusic.equals(_existingCustomMusic)) {
          return new RoomOpenHelper.ValidationResult(false, "custom_music(com.peltevel.alzclear.CustomMusic).\n"
                  + " Expected:\n" + _infoCustomMusic + "\n"
                  + " Found:\n" + _existingCustomMusic);
        }
        // Both tables matched; a null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8bfbe2717063df87735504ed933af09", "f8bfbe2717063df87735504ed933af09");
    // The builder's factory (by default the framework SQLite helper) opens the file named in the
    // builder, alzclear.db, with _openCallback handling create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tracks both tables with no FTS shadow tables and no views; a write through Room that touches
  // session_logs or custom_music notifies observers of that table.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "session_logs","custom_music");
  }

  // Deletes every row of both tables, then checkpoints the WAL and vacuums to shrink the file.
  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together; if either throws, endTransaction rolls back and neither
      // table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `session_logs`");
      _db.execSQL("DELETE FROM `custom_music`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint copies the WAL into the main file before VACUUM rewrites it; close()
      // releases the cursor at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when this was called from runInTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation asks for, so Room can
  // check at build time that the builder supplied them.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SessionLogDao.class, SessionLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomMusicDao.class, CustomMusicDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Both auto-migration hooks return empty collections, so Room adds no automatic schema steps.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking: once the DAO exists the volatile read skips the lock; inside the lock
  // the null check repeats, so two threads that both pass the first check still create only one
  // SessionLogDao_Impl.
  @Override
  public SessionLogDao sessionLogDao() {
    if (_sessionLogDao != null) {
      return _sessionLogDao;
    } else {
      synchronized(this) {
        if(_sessionLogDao == null) {
          _sessionLogDao = new SessionLogDao_Impl(this);
        }
        return _sessionLogDao;
      }
    }
  }

  // Same lazy single-instance pattern as sessionLogDao, locking the same monitor, this database.
  @Override
  public CustomMusicDao customMusicDao() {
    if (_customMusicDao != null) {
      return _customMusicDao;
    } else {
      synchronized(this) {
        if(_customMusicDao == null) {
          _customMusicDao = new CustomMusicDao_Impl(this);
        }
        return _customMusicDao;
      }
    }
  }
}
