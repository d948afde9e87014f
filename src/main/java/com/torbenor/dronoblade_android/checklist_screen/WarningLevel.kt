/*
 * Severity of a checklist row, declared in order from OK up to CRITICAL.
 */
package com.torbenor.dronoblade_android.checklist_screen

enum class WarningLevel { OK, WARNING, ERROR, CRITICAL }
