/*
 * Hosts the Compose missions screen inside a fragment and turns the screen's three navigation
 * callbacks into navigation-controller actions. The view is a ComposeView. Inside the theme, each
 * callback is built once with remember and handed to MissionsScreen, which decides when to call
 * it.
 */
package com.torbenor.dronoblade_android.missions_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.torbenor.core.database.MissionEntity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme

class MissionsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the fragment view's lifecycle rather than to window
        // detachment, so the UI survives a detach and reattach while the view lives.
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        setContent {
            DronobladeTheme {
                // Returns to the login screen, keeping it on the back stack
                val onLogout = remember(this) {
                    {
                        // this@apply is the ComposeView, whose findNavController reaches the
                        // fragment's NavHost; with inclusive false, only the destinations above
                        // loginFragment are removed.
                        this@apply.findNavController().popBackStack(
                            R.id.loginFragment,
                            inclusive = false
                        )
                        // An explicit Unit makes the lambda return Unit instead of the Boolean
                        // that popBackStack returns, matching the callback type.
                        Unit
                    }
                }
                // Keyed on the ComposeView, so the lambda keeps its identity across recompositions
                // and MissionsScreen receives a stable callback.
                val onBack = remember(this) {
                    {
                        this@apply.findNavController().popBackStack()
                        Unit
                    }
                }
                // Sends the mission's uid as missionId, together with its calculatorId, to the
                // checklist destination.
                val onOpenMission = remember(this) {
                    { mission: MissionEntity ->
                        val action = MissionsFragmentDirections
                            .actionMissionsFragmentToChecklistFragment(
                                mission.uid,
                                mission.calculatorId
                            )
                        this@apply.findNavController().navigate(action)
                        Unit
                    }
                }
                MissionsScreen(
                    navigateToLoginScreen = onLogout,
                    navigateUp = onBack,
                    navigateToChecklist = onOpenMission
                )
            }
        }
    }
}
