/*
 * Holds the fixed composable pieces of the logout popup: the title, the warning text, two button
 * labels, and a preview that calls LogoutPopup with two empty callbacks.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Button labels, dialog texts and preview content of the logout popup.
@Suppress("PrivatePropertyName")
internal object ComposableSingletonsLogoutPopupKt {
  /**
   * The RowScope receiver lets this label, and the logout label below, fill a button's row-shaped
   * content slot.
   */
  internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val logoutWarningText: @Composable () -> Unit = {
    Text("You are about to logout. Make sure you have uploaded all your inspections first. Confirm ?")
  }

  internal val logoutPopupPreview: @Composable () -> Unit = {
    LogoutPopup({
    }, {
    })
  }

  internal val logoutTitle: @Composable () -> Unit = {
    Text("Logout")
  }

  internal val logoutButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Logout")
  }
}
