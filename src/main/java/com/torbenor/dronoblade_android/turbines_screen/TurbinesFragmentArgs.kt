/*
 * Converts the screen's single required integer argument, campaignId, between a typed object and a
 * Bundle or SavedStateHandle. The two write methods store the same key, so the matching read
 * methods can restore it. Both readers throw IllegalArgumentException when the key is absent.
 */
package com.torbenor.dronoblade_android.turbines_screen

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class TurbinesFragmentArgs(
  public val campaignId: Int,
) : NavArgs {
  public fun toBundle(): Bundle = Bundle().apply {
    putInt("campaignId", this@TurbinesFragmentArgs.campaignId)
  }

  public fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
    set("campaignId", this@TurbinesFragmentArgs.campaignId)
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TurbinesFragmentArgs {
      bundle.classLoader = TurbinesFragmentArgs::class.java.classLoader
      val __campaignId : Int
      // getInt yields 0 for a missing key, so presence is checked first to tell a real campaign 0
      // apart from no argument.
      if (bundle.containsKey("campaignId")) {
        __campaignId = bundle.getInt("campaignId")
      } else {
        throw IllegalArgumentException("Required argument \"campaignId\" is missing and does not have an android:defaultValue")
      }
      return TurbinesFragmentArgs(__campaignId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TurbinesFragmentArgs {
      val __campaignId : Int?
      if (savedStateHandle.contains("campaignId")) {
        __campaignId = savedStateHandle["campaignId"]
        // A key stored with a null value counts as present but cannot fill a non-null Int, so it
        // is rejected separately.
        if (__campaignId == null) {
          throw IllegalArgumentException("Argument \"campaignId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"campaignId\" is missing and does not have an android:defaultValue")
      }
      return TurbinesFragmentArgs(__campaignId)
    }
  }
}
