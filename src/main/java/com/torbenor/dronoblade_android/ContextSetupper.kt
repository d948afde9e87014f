/*
 * Implements iContextSetupper by casting the given context to Application, which throws if it is
 * not one, and passing it to Helper.install.
 */
package com.torbenor.dronoblade_android

import android.app.Application
import com.torbenor.droneinterface.iContextSetupper
import com.cySdkyc.clx.Helper

object ContextSetupper:iContextSetupper {
    override fun attachBaseContext(context: Any) {
        Helper.install(context as Application)
    }
}
