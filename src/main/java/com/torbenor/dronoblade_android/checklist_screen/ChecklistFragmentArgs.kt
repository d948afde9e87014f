/*
 * Carries the checklist destination's two required arguments, a mission id and a calculator id. It
 * converts them to and from a Bundle or a SavedStateHandle under the keys "missionId" and
 * "calculatorId". Reading back throws IllegalArgumentException when either key is missing or holds
 * null, so a successful read always gives two non-null values.
 */
package com.torbenor.dronoblade_android.checklist_screen

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ChecklistFragmentArgs(
  val missionId: Int,
  val calculatorId: String
) : NavArgs {
  /**
   * Writes both values under the same keys that fromBundle reads, so a round trip gives an equal
   * object.
   */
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
    fun fromBundle(bundle: Bundle): ChecklistFragmentArgs {
      bundle.setClassLoader(ChecklistFragmentArgs::class.java.classLoader)
      val __missionId : Int
      if (bundle.containsKey("missionId")) {
        // The key is checked first because getInt returns 0 for an absent key instead of failing.
        __missionId = bundle.getInt("missionId")
      } else {
        throw IllegalArgumentException("Required argument \"missionId\" is missing and does not have an android:defaultValue")
      }
      val __calculatorId : String?
      if (bundle.containsKey("calculatorId")) {
        __calculatorId = bundle.getString("calculatorId")
        // getString can return null even when the key exists, for example after putString(key,
        // null), so null is rejected separately from absence.
        if (__calculatorId == null) {
          throw IllegalArgumentException("Argument \"calculatorId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"calculatorId\" is missing and does not have an android:defaultValue")
      }
      return ChecklistFragmentArgs(__missionId, __calculatorId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ChecklistFragmentArgs {
      val __missionId : Int?
      if (savedStateHandle.contains("missionId")) {
        __missionId = savedStateHandle["missionId"]
        // Unlike a Bundle, the handle stores boxed values, so missionId can come back as null and
        // must be checked explicitly.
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
      return ChecklistFragmentArgs(__missionId, __calculatorId)
    }
  }
}
