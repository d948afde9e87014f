/*
 * Carries the single required turbineId argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "turbineId". Both factory methods throw IllegalArgumentException
 * when the key is absent, so the argument must be set before it is read.
 */
package com.torbenor.dronoblade_android.missions_screen

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MissionsFragmentArgs(
  val turbineId: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("turbineId", this.turbineId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("turbineId", this.turbineId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MissionsFragmentArgs {
      // Sets the class loader before reading, so values in the bundle resolve against this app's
      // classes.
      bundle.classLoader = MissionsFragmentArgs::class.java.classLoader
      val __turbineId : Int
      if (bundle.containsKey("turbineId")) {
        __turbineId = bundle.getInt("turbineId")
      } else {
        throw IllegalArgumentException("Required argument \"turbineId\" is missing and does not have an android:defaultValue")
      }
      return MissionsFragmentArgs(__turbineId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MissionsFragmentArgs {
      val __turbineId : Int?
      if (savedStateHandle.contains("turbineId")) {
        __turbineId = savedStateHandle["turbineId"]
        // A key that exists but holds null is rejected, because turbineId is a non-null Int.
        if (__turbineId == null) {
          throw IllegalArgumentException("Argument \"turbineId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"turbineId\" is missing and does not have an android:defaultValue")
      }
      return MissionsFragmentArgs(__turbineId)
    }
  }
}
