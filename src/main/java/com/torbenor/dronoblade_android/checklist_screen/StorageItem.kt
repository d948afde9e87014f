package com.torbenor.dronoblade_android.checklist_screen

/**
 * Builds the storage checklist row and returns null until both card state and free gigabytes are
 * known.
 */
internal suspend fun storageItem(cardLoaded: Boolean?, availableStorage: Int?): ChecklistItem? =
    if (cardLoaded != null && availableStorage != null) {
        if (cardLoaded) {
            // For example, 1 GB is ERROR, 10 GB is WARNING and 11 GB is OK.
            val warningLevel = when (availableStorage) {
                in 0..1 -> WarningLevel.ERROR
                in 2..10 -> WarningLevel.WARNING
                else -> WarningLevel.OK
            }
            ChecklistItem("Available Storage", "$availableStorage GB", warningLevel)
        } else {
            // When the card is missing, the storage amount is ignored and the row is always ERROR.
            ChecklistItem("Available Storage", "SD Card unloaded", WarningLevel.ERROR)
        }
    } else null
