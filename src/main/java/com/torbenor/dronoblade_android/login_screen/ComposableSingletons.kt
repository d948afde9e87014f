package com.torbenor.dronoblade_android.login_screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable

/**
 * Rendered with a false flag, a null value and a callback that ignores both arguments.
 */
internal object ComposableSingletonsLoginScreenKt {
  internal val `lambda$-238389648`: @Composable () -> Unit = {
    Text("Login")
  }
  /**
   * Reuses the shared title lambda instead of creating a new one.
   */
  internal val `lambda$162252204`: @Composable () -> Unit = {
    TopAppBar(title = `lambda$-238389648`)
  }
  internal val `lambda$-740492209`: @Composable RowScope.() -> Unit = {
    Text("Login")
  }
  internal val `lambda$-1479736417`: @Composable () -> Unit = {
    LoginContent(false, null, { _, _ -> })
  }
}
