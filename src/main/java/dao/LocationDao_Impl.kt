package dao

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.location4.DLocationData
import javax.`annotation`.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class LocationDao_Impl(__db: RoomDatabase) : LocationDao {
  private val __db: RoomDatabase = __db

  private val __insertionAdapterOfDLocationData: EntityInsertionAdapter<DLocationData> = object : EntityInsertionAdapter<DLocationData>(__db) {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `locations` (`id`,`name`,`photo_path`,`cloud_photo_name`,`clear_photo_path`,`cloud_clear_photo_name`,`synced`,`latitude`,`longitude`,`save_date`,`location_read_date`,`altitude`,`altitude_accuracy`,`altitude_api`,`horizontal_accuracy`,`city_postcode`,`state`,`country`,`street_with_building_number`,`raw_location_mode`,`raw_provider`,`number_of_satellites`,`number_of_used_satellites`,`tags`,`notification_radius`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SupportSQLiteStatement, entity: DLocationData) {
      __bind(statement, entity)
    }
  }

  private val __updateAdapterOfDLocationData: EntityDeletionOrUpdateAdapter<DLocationData> = object : EntityDeletionOrUpdateAdapter<DLocationData>(__db) {
    protected override fun createQuery(): String = "UPDATE OR ABORT `locations` SET `id` = ?,`name` = ?,`photo_path` = ?,`cloud_photo_name` = ?,`clear_photo_path` = ?,`cloud_clear_photo_name` = ?,`synced` = ?,`latitude` = ?,`longitude` = ?,`save_date` = ?,`location_read_date` = ?,`altitude` = ?,`altitude_accuracy` = ?,`altitude_api` = ?,`horizontal_accuracy` = ?,`city_postcode` = ?,`state` = ?,`country` = ?,`street_with_building_number` = ?,`raw_location_mode` = ?,`raw_provider` = ?,`number_of_satellites` = ?,`number_of_used_satellites` = ?,`tags` = ?,`notification_radius` = ? WHERE `id` = ?"

    protected override fun bind(statement: SupportSQLiteStatement, entity: DLocationData) {
      __bind(statement, entity)
      statement.bindString(26, entity.id)
    }
  }

  private val __deletionAdapterOfDLocationData: EntityDeletionOrUpdateAdapter<DLocationData> = object : EntityDeletionOrUpdateAdapter<DLocationData>(__db) {
    protected override fun createQuery(): String = "DELETE FROM `locations` WHERE `id` = ?"

    protected override fun bind(statement: SupportSQLiteStatement, entity: DLocationData) {
      statement.bindString(1, entity.id)
    }
  }

  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement = object : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "DELETE FROM locations"
  }

  public override fun insertAll(items: List<DLocationData>) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfDLocationData.insert(items)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun update(items: List<DLocationData>): Int {
    __db.assertNotSuspendingTransaction()
    var _total: Int = 0
    __db.beginTransaction()
    try {
      _total += __updateAdapterOfDLocationData.handleMultiple(items)
      __db.setTransactionSuccessful()
      return _total
    } finally {
      __db.endTransaction()
    }
  }

  public override fun delete(item: DLocationData): Int {
    __db.assertNotSuspendingTransaction()
    var _total: Int = 0
    __db.beginTransaction()
    try {
      _total += __deletionAdapterOfDLocationData.handle(item)
      __db.setTransactionSuccessful()
      return _total
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteAll() {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt)
    }
  }

  public override fun getAll(): List<DLocationData> {
    val _sql: String = "SELECT * FROM locations"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: MutableList<DLocationData> = ArrayList(_cursor.getCount())
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter(_cursor))
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public override fun getById(id: String): DLocationData? {
    val _sql: String = "SELECT * FROM locations WHERE id = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    _statement.bindString(1, id)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      return if (_cursor.moveToFirst()) __entityCursorConverter(_cursor) else null
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  private fun __bind(statement: SupportSQLiteStatement, entity: DLocationData) {
    val values = arrayOf<Any?>(entity.id, entity.name, entity.photoPath, entity.cloudPhotoName, entity.clearPhotoPath,
        entity.cloudClearPhotoName, if (entity.synced) 1L else 0L, entity.latitude, entity.longitude, entity.saveDate,
        entity.locationReadDate, entity.altitude, entity.altitudeAccuracy, entity.altitudeApi, entity.horizontalAccuracy,
        entity.cityPostcode, entity.state, entity.country, entity.streetWithHouseNumber, entity.rawLocationMode,
        entity.rawProvider, entity.numberOfSatellites?.toLong(), entity.numberOfUsedSatellites?.toLong(), entity.tags,
        entity.notificationRadius)
    values.forEachIndexed { index, value ->
      when (value) {
        null -> statement.bindNull(index + 1)
        is String -> statement.bindString(index + 1, value)
        is Long -> statement.bindLong(index + 1, value)
        is Double -> statement.bindDouble(index + 1, value)
      }
    }
  }

  private fun __entityCursorConverter(cursor: Cursor): DLocationData {
    fun string(name: String): String? = getColumnIndexOrThrow(cursor, name).let { if (cursor.isNull(it)) null else cursor.getString(it) }
    fun double(name: String): Double? = getColumnIndexOrThrow(cursor, name).let { if (cursor.isNull(it)) null else cursor.getDouble(it) }
    fun long(name: String): Long? = getColumnIndexOrThrow(cursor, name).let { if (cursor.isNull(it)) null else cursor.getLong(it) }
    return DLocationData(string("id")!!, string("name"), string("photo_path"), string("cloud_photo_name"),
        string("clear_photo_path"), string("cloud_clear_photo_name"), long("synced") != 0L, double("latitude")!!,
        double("longitude")!!, long("save_date")!!, long("location_read_date")!!, double("altitude"),
        double("altitude_accuracy"), double("altitude_api"), double("horizontal_accuracy"), string("city_postcode"),
        string("state"), string("country"), string("street_with_building_number"), string("raw_location_mode")!!,
        string("raw_provider")!!, long("number_of_satellites")?.toInt(), long("number_of_used_satellites")?.toInt(),
        string("tags"), double("notification_radius"))
  }

  public companion object {
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
