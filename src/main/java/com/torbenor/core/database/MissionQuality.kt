package com.torbenor.core.database

/**
 * Quality level of a mission.
 */
enum class MissionQuality {
    /**
     * These constants are persisted in Mission.missionQuality, so stored rows depend on them.
     */
    FAR_AWAY,
    STD_QUALITY,
    HIGH_QUALITY,
    CUSTOM
}
