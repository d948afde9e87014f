/*
 * Renders EditBladeOrientationPopup with a turbine built from zeros, empty strings, false and
 * nulls, no previous selection, and callbacks that do nothing.
 */
package com.torbenor.dronoblade_android.blade_orientation

import androidx.compose.runtime.Composable
import com.torbenor.core.database.TurbineEntity

internal object ComposableSingletonsEditBladeOrientationPopup {
  @JvmField
  val lambda: @Composable () -> Unit = @Composable {
      val entity = TurbineEntity(0, 0,
          "", "", false, null, null,
          null, null, null, null,
          null, null)
      EditBladeOrientationPopup(entity, null, {_, _ ->}, {}, {})
  }
}
