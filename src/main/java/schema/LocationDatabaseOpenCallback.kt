/*
 * Supplies Room with the SQL for the single locations table and the callbacks it runs around
 * opening the file. On a new file Room runs createAllTables and then onCreate. On an upgrade it
 * runs onPreMigrate, the migrations, onValidateSchema and onPostMigrate. onOpen runs on each open.
 * The column map built in onValidateSchema has to agree with the CREATE statement column by
 * column, or a migrated database is rejected.
 */
package schema

import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melralor.gps.coordinates.lite.model.database.LocationDatabase
import java.util.HashMap
import java.util.HashSet

/** Room's open delegate for LocationDatabase: the tables of schema version 7, the last one DatabaseMigration reaches. */
class LocationDatabaseOpenCallback(private val database: LocationDatabase) : RoomOpenHelper.Delegate(7) {
  override fun createAllTables(db: SupportSQLiteDatabase) {
    // synced is the only column with a DEFAULT. The validator expects that default as the string
    // "0".
    db.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` TEXT NOT NULL, `name` TEXT, `photo_path` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `save_date` INTEGER NOT NULL, `location_read_date` INTEGER NOT NULL, `altitude` REAL, `altitude_accuracy` REAL, `altitude_api` REAL, `horizontal_accuracy` REAL, `city_postcode` TEXT, `state` TEXT, `country` TEXT, `street_with_building_number` TEXT, `raw_location_mode` TEXT NOT NULL, `raw_provider` TEXT NOT NULL, `cloud_photo_name` TEXT, `synced` INTEGER NOT NULL DEFAULT 0, `clear_photo_path` TEXT, `cloud_clear_photo_name` TEXT, `number_of_satellites` INTEGER, `number_of_used_satellites` INTEGER, `tags` TEXT, `notification_radius` REAL, PRIMARY KEY(`id`))")
    // This index only duplicates the primary key's lookup. Validation still expects it under this
    // exact name, so removing it here alone would make validation fail.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_locations_id` ON `locations` (`id`)")
  }

  override fun dropAllTables(db: SupportSQLiteDatabase) {
    // SQLite drops the table's index along with the table, so no separate DROP INDEX is needed.
    db.execSQL("DROP TABLE IF EXISTS `locations`")
  }

  override fun onCreate(db: SupportSQLiteDatabase) {
    database.onCreated(db)
  }

  override fun onOpen(db: SupportSQLiteDatabase) {
    database.onOpened(db)
  }

  override fun onPreMigrate(db: SupportSQLiteDatabase) {
    // Room's helper drops any FTS sync triggers before the migration statements run.
    dropFtsSyncTriggers(db)
  }

  override fun onPostMigrate(db: SupportSQLiteDatabase) {
  }

  override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
    val _columnsLocations: HashMap<String, TableInfo.Column> = HashMap(25)
    // primaryKeyPosition 0 means the column is not part of the key; only id passes 1.
    fun column(name: String, type: String, notNull: Boolean, primaryKeyPosition: Int = 0, defaultValue: String? = null) {
      _columnsLocations.put(name, TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, TableInfo.CREATED_FROM_ENTITY))
    }
    column("id", "TEXT", true, 1)
    column("name", "TEXT", false)
    column("photo_path", "TEXT", false)
    column("latitude", "REAL", true)
    column("longitude", "REAL", true)
    column("save_date", "INTEGER", true)
    column("location_read_date", "INTEGER", true)
    column("altitude", "REAL", false)
    column("altitude_accuracy", "REAL", false)
    column("altitude_api", "REAL", false)
    column("horizontal_accuracy", "REAL", false)
    column("city_postcode", "TEXT", false)
    column("state", "TEXT", false)
    column("country", "TEXT", false)
    column("street_with_building_number", "TEXT", false)
    column("raw_location_mode", "TEXT", true)
    column("raw_provider", "TEXT", true)
    column("cloud_photo_name", "TEXT", false)
    // NOT NULL with default "0" mirrors `DEFAULT 0` in createAllTables. If the two differ, the
    // TableInfo comparison below fails.
    column("synced", "INTEGER", true, 0, "0")
    column("clear_photo_path", "TEXT", false)
    column("cloud_clear_photo_name", "TEXT", false)
    column("number_of_satellites", "INTEGER", false)
    column("number_of_used_satellites", "INTEGER", false)
    column("tags", "TEXT", false)
    column("notification_radius", "REAL", false)
    val _indicesLocations: HashSet<TableInfo.Index> = HashSet(1)
    _indicesLocations.add(TableInfo.Index("index_locations_id", false, listOf("id"), listOf("ASC")))
    // The empty set declares that the table has no foreign keys.
    val _infoLocations = TableInfo("locations", _columnsLocations, HashSet(0), _indicesLocations)
    // Reads the columns, foreign keys and indices the file actually holds.
    val _existingLocations = TableInfo.read(db, "locations")
    if (_infoLocations != _existingLocations) {
      // The message names the entity class and prints the expected and found descriptions. Room
      // raises an error with this text when the result is not valid.
      return RoomOpenHelper.ValidationResult(false, "locations(app.location4.DLocationData).\n Expected:\n" + _infoLocations + "\n Found:\n" + _existingLocations)
    }
    return RoomOpenHelper.ValidationResult(true, null)
  }
}
