/*
 * Holds one shared composable lambda that draws the edit drawable as an image, with a description
 * for editing a blade name.
 */
package com.torbenor.dronoblade_android.blade_orientation

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.torbenor.dronoblade_android.R

internal object ComposableSingletonsBladeOrientationChooser {
  @JvmField
  val lambda: @Composable () -> Unit = @Composable {
      Image(painter = painterResource(R.drawable.edit),
      contentDescription = "Edit blade name")
  }
}
