/*
 * Room migrations for the locations table, from schema version 1 up to 7. A single class holds
 * them all, and migrationIndex, fixed at construction, picks which branch migrate runs. The
 * companion exposes six instances, each pairing a version step with an index from 0 to 5. Indexes
 * 0 and 1 rebuild the table: they rename it to tmp_table, create the new shape, copy the rows
 * across and drop tmp_table. Indexes 2 to 5 only add columns, and index 5 falls to the else
 * branch.
 */
package app.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase as SqliteDb
import java.util.LinkedList
import java.util.UUID

class DatabaseMigration : Migration {
  constructor(startVersion: Int, endVersion: Int, migrationIndex: Int) : super(startVersion,
      endVersion) {
    this.migrationIndex = migrationIndex
  }

  override fun migrate(db: SqliteDb) {
    when (migrationIndex) {
      0 -> {
        // Old ids are read before the table changes so that each row can be given its own UUID
        // afterwards.
        val ids: MutableList<Long> = LinkedList()
        db.query("SELECT id FROM locations").use { cursor ->
          while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("id")))
          }
        }
        // SQLite needs a default to add a NOT NULL column to rows that already exist; the loop
        // below then overwrites that default in every row.
        db.execSQL("ALTER TABLE locations ADD COLUMN newId TEXT NOT NULL DEFAULT 'nope';")
        for (id: Long in ids) {
          val uuid = UUID.randomUUID().toString()
          db.execSQL("UPDATE locations SET newId = '" + uuid + "' WHERE id = " + id)
        }
        // The primary key changes from id to a text uid, which ALTER TABLE cannot do in place, so
        // the table is rebuilt.
        db.execSQL("ALTER TABLE locations RENAME TO tmp_table")
        db.execSQL(
            "CREATE TABLE locations(uid TEXT NOT NULL PRIMARY KEY, name TEXT, photo_path TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL, date INTEGER NOT NULL, altitude REAL, accuracy REAL, city_postcode TEXT, state TEXT, country TEXT, tab_position INTEGER NOT NULL);")
        // newId becomes uid, and the old integer id is left behind in tmp_table.
        db.execSQL(
            "INSERT INTO locations(uid, name, photo_path, latitude, longitude, date, altitude, accuracy, city_postcode, state, country, tab_position) SELECT newId, name, photo_path, latitude, longitude, date, altitude, accuracy, city_postcode, state, country, tab_position FROM tmp_table")
        db.execSQL("DROP TABLE tmp_table")
      }
      1 -> {
        db.execSQL("ALTER TABLE `locations` RENAME TO `tmp_table`")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `locations` (`id` TEXT NOT NULL, `name` TEXT, `photo_path` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `save_date` INTEGER NOT NULL, `location_read_date` INTEGER NOT NULL, `altitude` REAL, `altitude_accuracy` REAL, `altitude_api` REAL, `horizontal_accuracy` REAL, `city_postcode` TEXT, `state` TEXT, `country` TEXT, `street_with_building_number` TEXT, `raw_location_mode` TEXT NOT NULL, `raw_provider` TEXT NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_locations_id` ON `locations` (`id`)")
        // Rows are copied through code rather than a single INSERT SELECT because columns are
        // split, renamed and derived along the way.
        db.query("SELECT * FROM `tmp_table`").use { cursor ->
          while (cursor.moveToNext()) {
            val uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"))
            val name: String? =
              if (cursor.isNull(cursor.getColumnIndexOrThrow("name"))) null else cursor.getString(
                  cursor.getColumnIndexOrThrow("name"))
            val photoPath: String? =
              if (cursor.isNull(cursor.getColumnIndexOrThrow("photo_path"))) null else cursor.getString(
                  cursor.getColumnIndexOrThrow("photo_path"))
            val latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
            val longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
            val date = cursor.getLong(cursor.getColumnIndexOrThrow("date"))
            val altitude: Double? =
              if (cursor.isNull(cursor.getColumnIndexOrThrow("altitude"))) null else cursor.getDouble(
                  cursor.getColumnIndexOrThrow("altitude"))
            val accuracy: Double? =
              if (cursor.isNull(cursor.getColumnIndexOrThrow("accuracy"))) null else cursor.getDouble(
                  cursor.getColumnIndexOrThrow("accuracy"))
            val cityPostCode: String? =
              if (cursor.isNull(cursor.getColumnIndexOrThrow("city_postcode"))) null else cursor.getString(
                  cursor.getColumnIndexOrThrow("city_postcode"))
            val state: String? =
              if (cursor.isNull(cursor.getColumnIndexOrThrow("state"))) null else cursor.getString(
                  cursor.getColumnIndexOrThrow("state"))
            val country: String? =
              if (cursor.isNull(cursor.getColumnIndexOrThrow("country"))) null else cursor.getString(
                  cursor.getColumnIndexOrThrow("country"))
            val tabPosition = cursor.getInt(cursor.getColumnIndexOrThrow("tab_position"))
            // The old tab position becomes the stored coordinate format name
            val coordinatesType: String
            // For example, tab 3 stores "DMS", while 7 or -1 falls back to "DD".
            coordinatesType =
                when (tabPosition) {
                  0 ->
                    "ALL"
                  1 ->
                    "DD"
                  2 ->
                    "DDM"
                  3 ->
                    "DMS"
                  4 ->
                    "UTM"
                  5 ->
                    "MGRS"
                  else ->
                    "DD"
                }
            // The order must match the column list below. date fills both save_date and
            // location_read_date, and altitude fills both altitude and altitude_api. accuracy goes
            // to horizontal_accuracy, altitude_accuracy and the street stay null, and the provider
            // is "noProvider".
            val args = arrayOf<Any?>(
                uid,
                name,
                photoPath,
                latitude,
                longitude,
                date,
                date,
                altitude,
                null,
                altitude,
                accuracy,
                cityPostCode,
                state,
                country,
                null,
                coordinatesType,
                "noProvider"
            )
            db.execSQL(
                "INSERT INTO `locations` (`id`, `name`, `photo_path`, `latitude`, `longitude`, `save_date`, `location_read_date`, `altitude`, `altitude_accuracy`, `altitude_api`, `horizontal_accuracy`, `city_postcode`, `state`, `country`, `street_with_building_number`, `raw_location_mode`, `raw_provider`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                args)
          }
        }
        db.execSQL("DROP TABLE `tmp_table`")
      }
      2 -> {
        // Existing rows get synced = 0 from the default, since the column is NOT NULL.
        db.execSQL("ALTER TABLE `locations` ADD cloud_photo_name TEXT")
        db.execSQL("ALTER TABLE `locations` ADD synced INTEGER NOT NULL DEFAULT 0")
      }
      3 -> {
        db.execSQL("ALTER TABLE `locations` ADD clear_photo_path TEXT")
        db.execSQL("ALTER TABLE `locations` ADD cloud_clear_photo_name TEXT")
      }
      4 -> {
        db.execSQL("ALTER TABLE `locations` ADD number_of_satellites INTEGER")
        db.execSQL("ALTER TABLE `locations` ADD number_of_used_satellites INTEGER")
      }
      else -> {
        db.execSQL("ALTER TABLE `locations` ADD tags TEXT")
        db.execSQL("ALTER TABLE `locations` ADD notification_radius REAL")
      }
    }
  }

  companion object {
    /**
     * Each index is one below its start version, so migration1To2 runs branch 0.
     */
    val migration1To2: DatabaseMigration = DatabaseMigration(1, 2, 0)

    val migration2To3: DatabaseMigration = DatabaseMigration(2, 3, 1)

    val migration3To4: DatabaseMigration = DatabaseMigration(3, 4, 2)

    val migration4To5: DatabaseMigration = DatabaseMigration(4, 5, 3)

    val migration5To6: DatabaseMigration = DatabaseMigration(5, 6, 4)

    val migration6To7: DatabaseMigration = DatabaseMigration(6, 7, 5)
  }

  /**
   * Set once by the constructor and read only by migrate's when.
   */
  private val migrationIndex: Int
}
