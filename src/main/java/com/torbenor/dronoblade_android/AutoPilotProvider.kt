/*
 * Holds one process-wide AutoPilot, created on the first getInstance call while holding a lock on
 * the companion object.
 */
package com.torbenor.dronoblade_android

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iRemote
import com.torbenor.libautopilot.AutoPilot

class AutoPilotProvider {
    companion object {
        private var instance: AutoPilot? = null

        /**
         * The remote and drone arguments are used only on the first call; later calls return the
         * existing instance and ignore them.
         */
        fun getInstance(remote: Observable<out iRemote>, drone: Observable<out iDrone>): AutoPilot {
            return synchronized(this) {
                if (instance == null) {
                    instance = AutoPilot(remote, drone)
                }

                // This only narrows the nullable field to AutoPilot; the branch above has already
                // assigned it.
                checkNotNull(instance)
            }
        }
    }
}
