// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.et

import dji.sdk.keyvalue.key.DJIKey
import dji.v5.manager.KeyManager

/** Reads the key's current value at once; null when the aircraft has none. */
fun <T> DJIKey<T>.get(): T? = KeyManager.getInstance().getValue(this)
