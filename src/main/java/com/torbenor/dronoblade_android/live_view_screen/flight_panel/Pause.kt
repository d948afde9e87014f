/*
 * Marks the paused state; FlightPanel enables StopButton only when pauseState equals it.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

object Pause : PauseState()
