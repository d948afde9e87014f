/*
 * Holds the two required navigation arguments, an integer mission id and a non-null calculator id
 * string, and converts them to and from a Bundle or a SavedStateHandle under the keys "missionId"
 * and "calculatorId". The from-methods throw IllegalArgumentException for a missing key or a null
 * value, so any instance they return holds both values. The to-methods write both keys, so their
 * output is accepted by the matching from-method.
 */
package com.torbenor.dronoblade_android.live_view_screen

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LiveViewFragmentArgs(
  val missionId: Int,
  val calculatorId: String,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("missionId", this.missionId)
    result.putString("calculatorId", this.calculatorId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("missionId", this.missionId)
    result.set("calculatorId", this.calculatorId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LiveViewFragmentArgs {
      // Set before any read so values in the bundle are resolved with this class's loader.
      bundle.classLoader = LiveViewFragmentArgs::class.java.classLoader
      val __missionId : Int
      // The containsKey check is required because getInt returns 0 for an absent key, which would
      // be indistinguishable from a real mission id of 0.
      if (bundle.containsKey("missionId")) {
        __missionId = bundle.getInt("missionId")
      } else {
        throw IllegalArgumentException("Required argument \"missionId\" is missing and does not have an android:defaultValue")
      }
      val __calculatorId : String?
      if (bundle.containsKey("calculatorId")) {
        __calculatorId = bundle.getString("calculatorId")
        // A key can be present and still map to null, which would break the non-null calculatorId
        // property.
        if (__calculatorId == null) {
          throw IllegalArgumentException("Argument \"calculatorId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"calculatorId\" is missing and does not have an android:defaultValue")
      }
      return LiveViewFragmentArgs(__missionId, __calculatorId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LiveViewFragmentArgs {
      // SavedStateHandle holds boxed values, so the mission id is read as Int? and checked for
      // null before being passed on as Int.
      val __missionId : Int?
      if (savedStateHandle.contains("missionId")) {
        __missionId = savedStateHandle["missionId"]
        if (__missionId == null) {
          throw IllegalArgumentException("Argument \"missionId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"missionId\" is missing and does not have an android:defaultValue")
      }
      val __calculatorId : String?
      if (savedStateHandle.contains("calculatorId")) {
        __calculatorId = savedStateHandle["calculatorId"]
        if (__calculatorId == null) {
          throw IllegalArgumentException("Argument \"calculatorId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"calculatorId\" is missing and does not have an android:defaultValue")
      }
      // Both locals are smart-cast to non-null here, because every branch that could leave them
      // null has already thrown.
      return LiveViewFragmentArgs(__missionId, __calculatorId)
    }
  }
}
