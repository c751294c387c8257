/*
 * Runs one of several background jobs chosen by the integer kind, and each kind casts target to a
 * different type. Kind 0 loads a value and kind 1 reads a JSON file into a SentenceTypeMap. Kinds
 * 2 and 3 flush a marked pending string or key map to a MetadataFileStore. Any other kind hands
 * out the next alarm id stored in a WorkDatabase preference. The flush kinds take the value and
 * clear its mark while holding a lock, then do the write after the lock is released.
 */
package app.persist

import androidx.work.impl.WorkDatabase
import app.core4.Preference2
import app.holder.MetadataHolder
import app.keys.PendingKeys
import app.metadata.KeyValueMap
import app.metadata.MetadataFileStore
import app.storage.JsonFileStore
import app.storage.SentenceTypeMap
import app.work.AlarmIdGenerator
import org.json.JSONException
import org.json.JSONObject
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

class BackgroundTask(
    val kind: Int, val target: Any
) : Callable<Any?> {

    private fun flushPendingReference(): Any? {
        val field = target as MetadataHolder
        @Suppress("UNCHECKED_CAST")
        val pending = field.pendingValue as AtomicMarkableReference<String?>

        // The mark is read and cleared under the same lock
        var value: String? = null
        var unset = false
        synchronized(pending) {
            if (pending.isMarked) {
                unset = true
                value = pending.reference
                pending.set(value, false)
            }
        }
        // The write runs only when a marked value was taken, and that value may itself be null if
        // null was the marked reference.
        if (unset) ((field.store as MetadataFileStore).writeValue(field.sessionId as String, value))
        return null
    }

    private fun flushPendingMap(): Any? {
        val `this` = target as PendingKeys
        @Suppress("UNCHECKED_CAST")
        (`this`.queuedTask as AtomicReference<Any?>).set(null)
        var value: Map<String, String>? = null
        synchronized(`this`) {
            @Suppress("UNCHECKED_CAST")
            val keys = `this`.pendingKeys as AtomicMarkableReference<KeyValueMap>
            if (keys.isMarked) {
                value = keys.reference.toMap()
                // The reference stays the same and only the mark is cleared, so an unchanged map
                // is not written again.
                keys.set(keys.reference, false)
            }
        }
        value?.let {
            with(`this`.metadata as MetadataHolder) { (store as MetadataFileStore).writeMap(sessionId as String, it, `this`.isInternal) }
        }

        return null
    }

  @Throws(IOException::class)
  override fun call(): Any? = when (kind) {

    0 -> (target as ValueLoader).load()

    1 -> synchronized(target as JsonFileStore) {
      val file = target.context
      var fileInputStream: FileInputStream? = null
      try {
        file.openFileInput(target.fileName)
            .apply { fileInputStream = this }
            .apply {
              // The buffer is sized from available(), filled by a single read and decoded whole as
              // UTF-8 JSON.
              val buffer = ByteArray(available())
              read(buffer, 0, buffer.size)
              return@synchronized SentenceTypeMap.fromJson(
                JSONObject(buffer.toString(Charsets.UTF_8))
              )
            }
      } catch (e: JSONException) {
        // unreadable content counts as nothing stored
      } catch (e: FileNotFoundException) {
        // no file yet
      } finally {
        // Runs on every path, including the return out of the synchronized block, so the stream is
        // closed once it was opened.
        fileInputStream?.close()
      }

      // Reached only when the file is missing or its content is not valid JSON, while any other
      // IOException propagates as call declares.
      null
    }

      2 -> flushPendingReference()

      3 -> flushPendingMap()

    else -> with (target as AlarmIdGenerator) {
        (database as WorkDatabase).run {
            val current =
                s().t("next_alarm_manager_id")?.toInt() ?: 0
            // A stored 5 returns 5 and stores 6, a missing key returns 0 and stores 1, and a
            // stored Integer.MAX_VALUE returns it and wraps the stored value to 0.
            val nextAlarmManagerId =
                if (current != Integer.MAX_VALUE) current + 1
                else 0
            s()
                .w(Preference2("next_alarm_manager_id", nextAlarmManagerId.toLong()))
            current
        }
    }
  }
}
