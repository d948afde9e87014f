package com.torbenor.core.database

/**
 * Persisted in Mission.status, a var, so it changes after insert.
 */
enum class MissionStatus {
    /**
     * Mission has not been started yet.
     */
    NOT_STARTED,

    /**
     * Mission has been started.
     */
    STARTED,

    /**
     * Mission has been aborted.
     */
    ABORTED,
    /**
     * Mission is finished.
     */
    FINISHED,
}
