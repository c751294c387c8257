/*
 * Runs DrawableDao on a RoomDatabase. Each write uses its own transaction, through an insertion
 * adapter for rows or a shared delete statement. Each read queries drawable_style, then queries
 * drawable_text once per style, and pairs the results in DrawableStyleWithTexts. All calls block
 * the caller, and the write and style-read paths assert that they are not inside a suspending
 * transaction.
 */
package dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import drawable.DrawableStyleRecord
import drawable.DrawableStyleWithTexts
import drawable.DrawableTextEntry
import java.lang.Class

/**
 * Room-style implementation of DrawableDao over the tables DrawableDatabase_Impl creates. Every
 * value goes in through bound parameters.
 */
public class DrawableDao_Impl(
  __db: RoomDatabase,
) : DrawableDao {
  private val __db: RoomDatabase = __db

  private val __insertionAdapterOfDrawableStyleRecord: EntityInsertionAdapter<DrawableStyleRecord> =
      object : EntityInsertionAdapter<DrawableStyleRecord>(__db) {
    // An id of 0 binds as NULL, as for a record not yet saved; with OR REPLACE, a row that
    // conflicts on a unique key is replaced instead of failing the insert.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `drawable_style` (`id`,`name`,`dataListKey`) VALUES (nullif(?, 0),?,?)"

    protected override fun bind(statement: SupportSQLiteStatement, entity: DrawableStyleRecord) {
      statement.bindLong(1, entity.id)
      statement.bindString(2, entity.name)
      statement.bindString(3, entity.dataListKey)
    }
  }

  private val __insertionAdapterOfDrawableTextEntry: EntityInsertionAdapter<DrawableTextEntry> =
      object : EntityInsertionAdapter<DrawableTextEntry>(__db) {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `drawable_text` (`id`,`styleId`,`text`,`enabled`,`mode`,`textStyle`,`color`,`horizontalRotation`,`horizontalTextSize`,`horizontalPositionX`,`horizontalPositionY`,`verticalRotation`,`verticalTextSize`,`verticalPositionX`,`verticalPositionY`,`horizontalShouldSwizzle`,`verticalShouldSwizzle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Positions 1 to 17 follow the column list: booleans go in as 1 or 0 and Ints widen to Long,
    // and loadTexts reads them back by column name.
    protected override fun bind(statement: SupportSQLiteStatement, entity: DrawableTextEntry) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.styleId)
      statement.bindString(3, entity.text)
      statement.bindLong(4, if (entity.enabled) 1L else 0L)
      statement.bindLong(5, entity.mode.toLong())
      statement.bindLong(6, entity.textStyle.toLong())
      statement.bindLong(7, entity.color.toLong())
      statement.bindDouble(8, entity.horizontalRotation)
      statement.bindDouble(9, entity.horizontalTextSize)
      statement.bindDouble(10, entity.horizontalPositionX)
      statement.bindDouble(11, entity.horizontalPositionY)
      statement.bindDouble(12, entity.verticalRotation)
      statement.bindDouble(13, entity.verticalTextSize)
      statement.bindDouble(14, entity.verticalPositionX)
      statement.bindDouble(15, entity.verticalPositionY)
      statement.bindLong(16, if (entity.horizontalShouldSwizzle) 1L else 0L)
      statement.bindLong(17, if (entity.verticalShouldSwizzle) 1L else 0L)
    }
  }

  /**
   * A shared statement is compiled once and reused; execute acquires it and must release it.
   */
  private val __preparedStmtOfDeleteStyle: SharedSQLiteStatement = object : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "DELETE FROM drawable_style WHERE id = ?"
  }

  private val __preparedStmtOfDeleteTexts: SharedSQLiteStatement = object : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "DELETE FROM drawable_text WHERE styleId = ?"
  }

  /**
   * If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
   * back.
   */
  public override fun insertStyle(style: DrawableStyleRecord): Long {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val _result: Long = __insertionAdapterOfDrawableStyleRecord.insertAndReturnId(style)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * An update is an insert-or-replace, so a style whose id is 0 is added as a new row rather than
   * updating one.
   */
  public override fun updateStyle(style: DrawableStyleRecord) {
    insertStyle(style)
  }

  /**
   * All texts share one transaction: if one row fails, none of the list is kept.
   */
  public override fun insertTexts(texts: List<DrawableTextEntry>) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfDrawableTextEntry.insert(texts)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Texts are deleted first, then the style, each in its own transaction, so a failure in the
   * second leaves the texts removed and the style in place.
   */
  public override fun deleteStyle(styleId: Long) {
    deleteTexts(styleId)
    execute(__preparedStmtOfDeleteStyle, styleId)
  }

  public override fun deleteTexts(styleId: Long) {
    execute(__preparedStmtOfDeleteTexts, styleId)
  }

  private fun execute(statement: SharedSQLiteStatement, styleId: Long) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = statement.acquire()
    _stmt.bindLong(1, styleId)
    // The outer finally returns the statement through release even when the delete throws.
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      statement.release(_stmt)
    }
  }

  /**
   * With no matching row the list is empty and the result is null.
   */
  public override fun getStyle(styleId: Long): DrawableStyleWithTexts? =
      loadStyles("SELECT * FROM drawable_style WHERE id = ?") { it.bindLong(1, styleId) }.firstOrNull()

  public override fun getStyles(dataListKey: String): List<DrawableStyleWithTexts> =
      loadStyles("SELECT * FROM drawable_style WHERE dataListKey = ? ORDER BY id") { it.bindString(1, dataListKey) }

  /**
   * All style rows are read and the cursor is closed before any text query, so N styles take N + 1
   * queries; acquire(_sql, 1) expects the one argument that bind supplies.
   */
  private fun loadStyles(_sql: String, bind: (RoomSQLiteQuery) -> Unit): List<DrawableStyleWithTexts> {
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    bind(_statement)
    __db.assertNotSuspendingTransaction()
    val _styles = mutableListOf<DrawableStyleRecord>()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfDataListKey: Int = getColumnIndexOrThrow(_cursor, "dataListKey")
      while (_cursor.moveToNext()) {
        _styles.add(DrawableStyleRecord(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfDataListKey)))
      }
    } finally {
      _cursor.close()
      _statement.release()
    }
    return _styles.map { DrawableStyleWithTexts(it, loadTexts(it.id)) }
  }

  private fun loadTexts(styleId: Long): List<DrawableTextEntry> {
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM drawable_text WHERE styleId = ? ORDER BY id", 1)
    _statement.bindLong(1, styleId)
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result = mutableListOf<DrawableTextEntry>()
      // These helpers look up the column index again for every row.
      fun double(name: String): Double = _cursor.getDouble(getColumnIndexOrThrow(_cursor, name))
      fun int(name: String): Int = _cursor.getInt(getColumnIndexOrThrow(_cursor, name))
      while (_cursor.moveToNext()) {
        // styleId comes from the argument rather than from the row, and a stored nonzero flag
        // reads as true.
        _result.add(DrawableTextEntry(_cursor.getLong(getColumnIndexOrThrow(_cursor, "id")), styleId,
            _cursor.getString(getColumnIndexOrThrow(_cursor, "text")), int("enabled") != 0, int("mode"),
            int("textStyle"), int("color"), double("horizontalRotation"), double("horizontalTextSize"),
            double("horizontalPositionX"), double("horizontalPositionY"), double("verticalRotation"),
            double("verticalTextSize"), double("verticalPositionX"), double("verticalPositionY"),
            int("horizontalShouldSwizzle") != 0, int("verticalShouldSwizzle") != 0))
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public companion object {
    /**
     * This DAO's entities need no type converters.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
