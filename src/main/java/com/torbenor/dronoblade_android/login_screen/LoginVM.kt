/*
 * Drives the login screen. On creation it logs an open event and, on an IO coroutine, reads a
 * cached user id from settings; if that user still exists in the database it skips the form and
 * navigates on. Otherwise login authenticates against the server, finds or adds the user row,
 * caches its id and then navigates. The UI observes isLoading and error as Compose state, and
 * every navigation goes through navigationCallback on the main dispatcher.
 */
package com.torbenor.dronoblade_android.login_screen

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.UserEntity
import com.torbenor.core.models.findOrAddUser
import com.torbenor.libcnsservers.TorbenorServer
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.telemetry.logEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginVM(
    private val app: Application,
    internal var navigationCallback: (Int) -> Unit,
) : AndroidViewModel(app) {
    /**
     * The default AndroidViewModel factory cannot pass the navigation callback, so this factory
     * supplies it and takes the Application from the creation extras.
     */
    class Factory(
        private val navigationCallback: (Int) -> Unit,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(
            modelClass: Class<T>, extras: CreationExtras
        ): T {
            // checkNotNull throws IllegalStateException if the extras carry no Application.
            val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
            // The unchecked cast returns a LoginVM whatever modelClass is requested.
            return LoginVM(application, navigationCallback) as T
        }
    }

    companion object { private const val TAG = "LoginVM" }
    internal val db = AppDatabase.get(app)
    var isLoading by mutableStateOf(false)
    var error: Exception? by mutableStateOf(null)
    private val settings = GlobalSettings.get(app)

    init {
        logEvent("Open login page", "nav" to "LoginVM")
        // Because this runs in init, the cached-user check starts as soon as the view model is
        // built.
        lookForCachedUser()
    }

    // Skips the login form when a previously cached user still exists in the database
    private fun lookForCachedUser() = viewModelScope.launch(Dispatchers.IO) {
        val uid = settings.cachedUserId ?: return@launch
        db.userDao().findById(uid)?.also {
            i(getLogger(), "Found cached user: ${it.uid}")
            settings.cacheUserId(uid)
            viewModelScope.launch(Dispatchers.Main) {
                navigateToCampaignsPage(uid)
            }
        }
    }

    fun login(email: String, password: String) = viewModelScope.launch(Dispatchers.IO) {
        i(getLogger(), "Logging in as $email")
        // Clears any earlier failure before the new attempt.
        error = null
        isLoading = true
        try {
            TorbenorServer.authenticate(email, password).also { session ->
                db.userDao().findOrAddUser(email, session).also { user ->
                    cacheUser(user)
                    navigateToCampaignsPage(user.uid)
                }
            }
        } catch (e: Exception) {
            // Any exception from authentication, the user lookup or caching is kept for the UI,
            // and navigation is then skipped.
            error = e
        } finally {
            // The finally block clears the loading flag on both success and failure.
            isLoading = false
        }
    }

    internal fun navigateToCampaignsPage(uid: Int) = viewModelScope.launch(Dispatchers.Main) {
        i(getLogger(), "Login successful")
        navigationCallback(uid)
    }

    internal fun cacheUser(user: UserEntity) {
        i(getLogger(), "Caching user ${user.uid}")
        // The next launch reads this id in lookForCachedUser.
        settings.cacheUserId(user.uid)
    }
}
