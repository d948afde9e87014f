/*
 * Singleton state with no data; PauseButton shows the pause drawable for it.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

object Play : PauseState()
