/*
 * Singleton state for which PauseButton shows a red spinner instead of an icon.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

object Resuming : PauseState()
