/*
 * Hosts the login screen in a fragment by returning a ComposeView whose content is LoginScreen
 * inside the app theme. When the screen reports success with a user id, the fragment navigates to
 * the campaigns destination and passes that id as an argument.
 */
package com.torbenor.dronoblade_android.login_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.torbenor.dronoblade_android.theme.DronobladeTheme

class LoginFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed, so the
            // composition follows the fragment's view rather than the fragment.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                DronobladeTheme {
                    // Looked up from the ComposeView's own view tree, so this needs the view to be
                    // attached inside a navigation host.
                    val navController = findNavController()

                    // Keyed on navController so LoginScreen gets the same callback on every
                    // recomposition.
                    val onLoginSuccess: (Int) -> Unit = remember(navController) {
                        { userId ->
                            val action = LoginFragmentDirections
                                .actionLoginFragmentToCampaignsFragment(userId)
                            navController.navigate(action)
                        }
                    }

                    LoginScreen(navigateToNextScreen = onLoginSuccess)
                }
            }
        }
    }
}
