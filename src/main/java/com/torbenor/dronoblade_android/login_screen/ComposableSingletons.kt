/*
 * Holds fixed composable lambdas for the login screen: a "Login" title, a top bar that reuses that
 * title, a row-scoped button label, and a preview that calls LoginContent with a no-op callback.
 */
package com.torbenor.dronoblade_android.login_screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLoginScreenKt {
  internal val loginTitle: @Composable () -> Unit = {
    Text("Login")
  }
  internal val loginTopBar: @Composable () -> Unit = {
    TopAppBar(title = loginTitle)
  }
  internal val loginButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Login")
  }
  internal val loginContentPreview: @Composable () -> Unit = {
    LoginContent(false, null, { _, _ -> })
  }
}
