/*
 * Builds extras by copying another's map; the Int constructor copies EmptyExtras.empty instead.
 */
package app.viewmodel

class MutableExtras : AccessTokenAppIdPair {
  constructor(initialSize: Int) : this(EmptyExtras.empty)

  constructor(initialExtras: AccessTokenAppIdPair) : super() {
    map.putAll(initialExtras.map)
  }
}
