/*
 * Declares the Room queries over the locations table, which DataManagerImpl calls on the IO
 * dispatcher.
 */
package dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.location4.DLocationData

/** The saved places' table, `locations`. */
@Dao
interface LocationDao {
    @Query("SELECT * FROM locations")
    fun getAll(): List<DLocationData>

    @Query("SELECT * FROM locations WHERE id = ?")
    fun getById(id: String): DLocationData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<DLocationData>)

    /**
     * Matches rows by id and returns how many changed; DataManagerImpl.update treats any count but
     * 1 as a missing place.
     */
    @Update
    fun update(items: List<DLocationData>): Int

    @Delete
    fun delete(item: DLocationData): Int

    @Query("DELETE FROM locations")
    fun deleteAll()
}
