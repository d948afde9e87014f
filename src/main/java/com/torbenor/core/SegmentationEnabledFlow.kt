/*
 * Emits the stored segmentation flag once for each preferences snapshot.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SegmentationEnabledFlow(private val flow: Flow<Preferences>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect {
            // An unset key reads as false, so segmentation stays off until
            // SegmentationEnabledUpdate has written a value.
            collector.emit(it[GlobalSettings.SEGMENTATION_ENABLED_KEY] ?: false)
        }
    }
}
