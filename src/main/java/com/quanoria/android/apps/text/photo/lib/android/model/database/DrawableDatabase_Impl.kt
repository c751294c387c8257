/*
 * Room database implementation for two tables, drawable_text and drawable_style, at schema version
 * 2. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates these
 * tables and passes create, open and destructive-migration events on to the registered callbacks.
 * When the database opens, RoomOpenHelper checks the identity hash stored in room_master_table,
 * and onOpen records the database and starts the invalidation tracker, which watches both tables.
 * The DAO is built lazily on the first drawableDao call, and clearAllTables empties both tables
 * together in one transaction off the main thread.
 */
package com.quanoria.android.apps.text.photo.lib.android.model.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration
import dao.DrawableDao
import dao.DrawableDao_Impl
import java.util.HashMap

internal class DrawableDatabase_Impl : DrawableDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to drawableDao share one DAO
   * bound to this database.
   */
  private val daoLazy: Lazy<DrawableDao> = lazy {
    DrawableDao_Impl(
        __db = this)
  }

  /**
   * Watches only the two real tables; there are no shadow tables or views, hence the two empty
   * maps.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = HashMap(0)
    val _viewTables: MutableMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "drawable_style",
        "drawable_text")
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Delegate(2) is the schema version; of the two strings passed after the delegate,
    // RoomOpenHelper accepts a stored hash equal to either the first (identity) or the second
    // (legacy) and otherwise throws when the database opens.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(2) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // Every column is NOT NULL; whole numbers and flags are INTEGER and the rotation, size and
        // position values are REAL, matching the expected columns in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `drawable_text` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `styleId` INTEGER NOT NULL, `text` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `textStyle` INTEGER NOT NULL, `color` INTEGER NOT NULL, `horizontalRotation` REAL NOT NULL, `horizontalTextSize` REAL NOT NULL, `horizontalPositionX` REAL NOT NULL, `horizontalPositionY` REAL NOT NULL, `verticalRotation` REAL NOT NULL, `verticalTextSize` REAL NOT NULL, `verticalPositionX` REAL NOT NULL, `verticalPositionY` REAL NOT NULL, `horizontalShouldSwizzle` INTEGER NOT NULL, `verticalShouldSwizzle` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `drawable_style` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `dataListKey` TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row keyed 42, whose hash is the one compared when the
        // database is next opened.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5dda8b820239098c9d3e79ccf4979d9b')")
      }

      // Used for a destructive migration: both data tables are dropped (room_master_table stays)
      // and each callback hears about it before Room creates the tables again.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `drawable_text`")
        db.execSQL("DROP TABLE IF EXISTS `drawable_style`")
        if (mCallbacks != null) {
          for (_i: Int in 0..<mCallbacks!!.size) {
            mCallbacks!!.get(_i).onDestructiveMigration(db)
          }
        }
      }

      // Runs after createAllTables on a fresh database; with no callbacks registered it does
      // nothing.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          for (_i: Int in 0..<mCallbacks!!.size) {
            mCallbacks!!.get(_i).onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // The database is stored before the tracker and callbacks run, since they may work through
        // it.
        mDatabase = db
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_i: Int in 0..<mCallbacks!!.size) {
            mCallbacks!!.get(_i).onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Removes any full-text sync triggers before migrations run; this schema declares no
        // full-text tables.
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Builds the expected TableInfo for each table and compares it with what the database
      // reports; the first mismatch returns a failure carrying both descriptions, which
      // RoomOpenHelper turns into an exception.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        var _columnsDrawableText: MutableMap<String, TableInfo.Column> = HashMap(17)
        // Column arguments are name, SQL type, not-null flag, position in the primary key (1 only
        // for id, 0 elsewhere) and default value.
        _columnsDrawableText.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("styleId", TableInfo.Column("styleId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("mode", TableInfo.Column("mode", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("textStyle", TableInfo.Column("textStyle", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("color", TableInfo.Column("color", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("horizontalRotation", TableInfo.Column("horizontalRotation", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("horizontalTextSize", TableInfo.Column("horizontalTextSize", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("horizontalPositionX", TableInfo.Column("horizontalPositionX", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("horizontalPositionY", TableInfo.Column("horizontalPositionY", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("verticalRotation", TableInfo.Column("verticalRotation", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("verticalTextSize", TableInfo.Column("verticalTextSize", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("verticalPositionX", TableInfo.Column("verticalPositionX", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("verticalPositionY", TableInfo.Column("verticalPositionY", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("horizontalShouldSwizzle", TableInfo.Column("horizontalShouldSwizzle", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableText.put("verticalShouldSwizzle", TableInfo.Column("verticalShouldSwizzle", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        var _foreignKeysDrawableText: MutableSet<TableInfo.ForeignKey> = HashSet(0)
        var _indicesDrawableText: MutableSet<TableInfo.Index> = HashSet(0)
        var _infoDrawableText: TableInfo = TableInfo("drawable_text", _columnsDrawableText,
            _foreignKeysDrawableText, _indicesDrawableText)
        var _existingDrawableText: TableInfo = TableInfo.read(db, "drawable_text")
        // TableInfo equality covers columns, foreign keys and indices, so an extra column or index
        // in the stored table also fails.
        if (!_infoDrawableText.equals(_existingDrawableText)) {
          return RoomOpenHelper.ValidationResult(false,
              """
                   drawable_text(drawable.DrawableTextEntry).
                    Expected:
                   """.trimIndent() + _infoDrawableText + "\n" +
                  " Found:\n" + _existingDrawableText)
        }
        // drawable_style is checked only after drawable_text has passed.
        var _columnsDrawableStyle: MutableMap<String, TableInfo.Column> = HashMap(3)
        _columnsDrawableStyle.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableStyle.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrawableStyle.put("dataListKey", TableInfo.Column("dataListKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        var _foreignKeysDrawableStyle: MutableSet<TableInfo.ForeignKey> = HashSet(0)
        var _indicesDrawableStyle: MutableSet<TableInfo.Index> = HashSet(0)
        var _infoDrawableStyle: TableInfo = TableInfo("drawable_style", _columnsDrawableStyle,
            _foreignKeysDrawableStyle, _indicesDrawableStyle)
        var _existingDrawableStyle: TableInfo = TableInfo.read(db, "drawable_style")
        if (!_infoDrawableStyle.equals(_existingDrawableStyle)) {
          return RoomOpenHelper.ValidationResult(false,
              """
                   drawable_style(drawable.DrawableStyleRecord).
                    Expected:
                   """.trimIndent() + _infoDrawableStyle + "\n" +
                  " Found:\n" + _existingDrawableStyle)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "5dda8b820239098c9d3e79ccf4979d9b", "6a38c6aefe2259b6012cd1b5606566d3")
    // Room treats a null name as an in-memory database.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build()
    // The factory from the configuration decides which SQLite implementation backs the helper.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // No automatic migrations are declared, so the list stays empty.
    val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
    return _autoMigrations
  }

  protected override fun getRequiredTypeConverters(): Map<Class<out Any?>, List<Class<out Any?>>> {
    val _typeConvertersMap: MutableMap<Class<out Any?>, List<Class<out Any?>>> = HashMap()
    // The DAO's required converter classes are listed so Room can check that each one was supplied
    // in the configuration.
    _typeConvertersMap.put(DrawableDao::class.java, DrawableDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  public override fun clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // Both deletes share one transaction: if either throws, setTransactionSuccessful is skipped
      // and endTransaction in finally rolls back, leaving both tables as they were.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `drawable_text`")
      _db.execSQL("DELETE FROM `drawable_style`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
    }
  }

  public override fun drawableDao(): DrawableDao = daoLazy.value
}
