/*
 * Wraps an upstream History<Boolean> flow so that each collector receives only true-to-false
 * transitions, filtered by a FinishFilterCollector as values arrive.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.libutils.History
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinishFilterFlow(private val upstream: Flow<History<Boolean>>) : Flow<History<Boolean>> {
    override suspend fun collect(collector: FlowCollector<History<Boolean>>) {
        upstream.collect(FinishFilterCollector(collector))
    }
}
