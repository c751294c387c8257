package cache

import android.graphics.Bitmap
import android.util.LruCache

/** Up to [maxSize] screenshots by name. */
class ScreenshotCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize)
