/*
 * Hosts the turbine list as Compose UI inside a fragment. It turns the screen's three navigation
 * callbacks into NavController actions: back to login, one step up, or forward to missions for a
 * chosen turbine's uid.
 */
package com.torbenor.dronoblade_android.turbines_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme

/**
 * Screen listing the turbines of a campaign
 */
class TurbinesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the fragment's view lifecycle, so it is torn down
        // when the view is destroyed rather than whenever the ComposeView detaches.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        setContent {
            DronobladeTheme {
                // Each callback is wrapped in remember keyed on the ComposeView, so recomposition
                // keeps handing TurbinesScreen the same lambda instances. Inside apply,
                // findNavController resolves as the View extension on that ComposeView.
                TurbinesScreen(
                    navigateToLoginScreen = remember(this) {
                        {
                            // The pop is non-inclusive, so loginFragment stays on the back stack
                            // and becomes the visible destination.
                            findNavController().popBackStack(R.id.loginFragment, false)
                        }
                    },
                    navigateUp = remember(this) {
                        {
                            findNavController().popBackStack()
                        }
                    },
                    navigateToNextScreen = remember(this) {
                        { turbine ->
                            findNavController()
                                .navigate(
                                    TurbinesFragmentDirections.actionTurbinesFragmentToMissionsFragment(turbine.uid)
                                )
                        }
                    },
                )
            }
        }
    }

}
