/*
 * Lists the four settings pages: drone, account, app and RTK.
 */
package com.torbenor.dronoblade_android.settings

enum class SettingsPage {
    DRONE,
    ACCOUNT,
    APP,
    RTK
}
