/*
 * Hosts the Compose campaigns screen and turns its two callbacks into navigation: back to the
 * login destination, or forward to the turbines screen with the chosen campaign's uid.
 */
package com.torbenor.dronoblade_android.campaigns_screen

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
 * Screen listing the inspection campaigns of the signed-in user
 */
class CampaignsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = ComposeView(requireContext()).apply {
        // Ties the composition's disposal to the fragment's view lifecycle rather than to the
        // window, so it is released when the view is destroyed.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        setContent {
            DronobladeTheme {
                // Both callbacks are remembered against this ComposeView, so they keep the same
                // identity across recompositions.
                CampaignsScreen(
                    navigateToLoginScreen = remember(this) {
                        {
                            // With inclusive false, login stays on top of the stack; if login is
                            // not on the back stack, nothing is popped.
                            findNavController().popBackStack(R.id.loginFragment, false)
                        }
                    },
                    navigateToNextScreen = remember(this) {
                        { campaign ->
                            findNavController()
                                .navigate(
                                    CampaignsFragmentDirections.actionCampaignsFragmentToTurbinesFragment(campaign.uid)
                                )
                        }
                    },
                )
            }
        }
    }

}
