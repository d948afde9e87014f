/*
 * Base type for the states PauseButton renders; Play and Resuming extend it.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

sealed class PauseState
