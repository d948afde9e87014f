/*
 * Connects an Android app to the DJI SDK and passes on the point when DJI registration succeeds.
 * The process runs in order: setup starts SDK initialisation, onInitProcess requests registration
 * once initialisation completes, and onRegisterSuccess starts a loop that notifies listeners.
 * Callers queue listeners through a shared channel, either by suspending in waitForAuthentication
 * or by calling listenForConnection. The drone, remote and environment observables are created
 * once and share the manager's coroutine scope.
 */
package com.torbenor.djidrivers

import android.content.Context
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iDroneManager
import com.torbenor.droneinterface.iRemote
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object DJIDroneManager: iDroneManager {

    /**
     * Each queued listener is taken from the channel and called once, after registration has
     * succeeded.
     */
    fun interface AuthenticationListener {
        fun authenticated()
    }
    /**
     * The channel has no buffer, so each send suspends until the notify loop receives it.
     * Listeners added before registration succeeds wait inside pending masterScope coroutines.
     */
    internal val listeners = Channel<AuthenticationListener>()


    /**
     * With SupervisorJob, a failing child coroutine does not cancel its siblings or the scope.
     * Uncaught exceptions are only logged.
     */
    internal val masterScope = CoroutineScope(
        Dispatchers.Default
                + SupervisorJob()
                + CoroutineExceptionHandler { _, th ->
            getLogger().e("Error in DJIDrivers: $th")
        } +
                CoroutineName("DJIDriversScope")
    )

    private val droneObservable: Observable<iDrone> = DroneObservable(masterScope)
    private val remoteObservable: Observable<iRemote> = RemoteObservable(masterScope)
    private val environmentObservable: Environment = Environment(masterScope)

    override fun setup(context: Any) {
        // Throws ClassCastException if the argument is not an Android Context.
        registerApp(context as Context)
    }


    override fun connect() {
        //this does nothing
    }

    override fun disconnect() {
        //this also does nothing
    }


    private fun registerApp(context: Context) {
        SDKManager.getInstance().init(context, object : SDKManagerCallback {
            override fun onRegisterSuccess() {
               getLogger().i("Successfully registered app")
                // No shown code closes the channel, so this loop keeps running and also delivers
                // listeners queued after success.
                masterScope.launch { //loop over all the listeners, and notify they've been authenticated
                    for (l in listeners) l.authenticated()
                }
            }

            override fun onRegisterFailure(error: IDJIError) {
                getLogger().e("Failed to register app : DJI_KEY is wrong? $error")
            }

            override fun onProductDisconnect(productId: Int) {
                getLogger().i("myApp onProductDisconnect")
            }

            override fun onProductConnect(productId: Int) {
                getLogger().i("myApp onProductConnect")
            }

            override fun onProductChanged(productId: Int) {
                getLogger().i("myApp onProductChanged")
            }

            override fun onInitProcess(event: DJISDKInitEvent, totalProcess: Int) {
                getLogger().i("Starting DJI registration")
                // Registration is requested only after INITIALIZE_COMPLETE. Every other init event
                // is only logged.
                if (event === DJISDKInitEvent.INITIALIZE_COMPLETE) {
                    SDKManager.getInstance().registerApp()
                }
            }

            override fun onDatabaseDownloadProgress(current: Long, total: Long) {
                getLogger().i("onDatabaseDownloadProgress")
            }
        })
    }



    /**
     * Resumes only after the notify loop has received and called this listener. If registration
     * never succeeds, the caller stays suspended. The Boolean result is discarded.
     */
    suspend fun waitForAuthentication() {
        suspendCoroutine<Boolean> { continuation ->
            val cb = AuthenticationListener {
                continuation.resume(true)
            }
            getLogger().i("Adding callback $cb")
            // The send is launched separately because a send on this channel suspends until it is
            // received.
            masterScope.launch {
                listeners.send(cb)
            }
        }
    }


    /**
     * Returns immediately. The listener is later called on a masterScope Default-dispatcher
     * thread, not on the caller's thread.
     */
    fun listenForConnection(listener: AuthenticationListener) {
        getLogger().i("Adding listener $listener")
        masterScope.launch {
            listeners.send(listener)
        }
    }

    override val drone: Observable<iDrone> get() {
        return droneObservable
    }

    override val remote: Observable<iRemote> get() {
        return remoteObservable
    }

    override val environment: Environment get() {
        return environmentObservable
    }


}
