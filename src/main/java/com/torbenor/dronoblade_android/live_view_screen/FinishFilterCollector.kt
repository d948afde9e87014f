/*
 * Passes a History pair downstream only on a true-to-false change; for example (true, false) is
 * forwarded, while (null, false) or (false, false) is dropped.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.libutils.History
import kotlinx.coroutines.flow.FlowCollector

class FinishFilterCollector(
    private val collector: FlowCollector<History<Boolean>>
) : FlowCollector<History<Boolean>> {
    override suspend fun emit(value: History<Boolean>) {
        val (last, new) = value
        if(last == true && !new) collector.emit(value)
    }
}
