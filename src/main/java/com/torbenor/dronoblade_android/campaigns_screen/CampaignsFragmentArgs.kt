/*
 * Typed navigation argument of the campaigns screen, holding the user id. It converts to and from
 * a Bundle or a SavedStateHandle, and both readers throw IllegalArgumentException when the id is
 * missing.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class CampaignsFragmentArgs(
  public val userId: Int,
) : NavArgs {
  /**
   * The "userId" key must match fromBundle, fromSavedStateHandle and the read in CampaignsVM's
   * factory.
   */
  public fun toBundle(): Bundle = Bundle().apply {
    putInt("userId", this@CampaignsFragmentArgs.userId)
  }

  /**
   * Writes the same key that fromSavedStateHandle reads, so the two round-trip.
   */
  public fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
    set("userId", this@CampaignsFragmentArgs.userId)
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): CampaignsFragmentArgs {
      bundle.classLoader = CampaignsFragmentArgs::class.java.classLoader
      val __userId : Int
      // containsKey is checked first because getInt returns 0 for a missing key, which would
      // otherwise pass as a user id.
      if (bundle.containsKey("userId")) {
        __userId = bundle.getInt("userId")
      } else {
        throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
      }
      return CampaignsFragmentArgs(__userId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CampaignsFragmentArgs {
      val __userId : Int?
      if (savedStateHandle.contains("userId")) {
        __userId = savedStateHandle["userId"]
        // The handle can hold null under a present key, so that case is rejected on its own.
        if (__userId == null) {
          throw IllegalArgumentException("Argument \"userId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue")
      }
      return CampaignsFragmentArgs(__userId)
    }
  }
}
