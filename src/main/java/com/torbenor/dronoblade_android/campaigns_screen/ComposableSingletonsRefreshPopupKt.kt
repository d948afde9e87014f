package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.runtime.Composable
import com.torbenor.core.database.UserEntity

// Preview content of the refresh popup with a sample user.
@Suppress("PrivatePropertyName")
internal object ComposableSingletonsRefreshPopupKt {
  /**
   * The empty callback keeps the preview from acting on the sample user.
   */
  internal val refreshPopupPreview: @Composable () -> Unit = {
    RefreshPopup(UserEntity(0, "user@company.example",
        "", "", ""), {
    })
  }
}
