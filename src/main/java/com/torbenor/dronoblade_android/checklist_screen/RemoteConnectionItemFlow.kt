/*
 * Maps a stream of remote values to Remote Connection checklist items, mirroring the drone
 * connection mapping.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.AnnotatedString
import com.torbenor.droneinterface.iRemote
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoteConnectionItemFlow(private val flow: Flow<iRemote?>) : Flow<ChecklistItem> {

    override suspend fun collect(collector: FlowCollector<ChecklistItem>) {
        flow.collect{
            val item = when(it){
                // Only the critical no-remote case carries a tooltip, suggesting an internet
                // connection and an app restart.
                null -> ChecklistItem("Remote Connection", "No remote", WarningLevel.CRITICAL, ToolTip("Cannot connect to remote",
                    AnnotatedString("Try connecting the remote to the internet then restart the app")))
                else -> ChecklistItem("Remote Connection", "Connected", WarningLevel.OK)
            }
            // Emitted for every upstream value without deduplication.
            collector.emit(item)
        }
    }
}
