/*
 * Hosts the checklist Compose screen inside a fragment and turns its three navigation callbacks
 * into Navigation component calls. A new ComposeView is built each time the view is created, and
 * its composition lives only as long as the fragment's view lifecycle. Moving forward passes the
 * chosen mission's uid and calculator id as arguments to the live view destination.
 */
package com.torbenor.dronoblade_android.checklist_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme

class ChecklistFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Dispose the Composition when viewLifecycleOwner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Each callback looks up the NavController from this ComposeView at the moment it
                // runs, so the view must still sit inside a navigation host then. The uid and
                // calculatorId are passed by position, so their order must match the generated
                // action's parameters.
                DronobladeTheme {
                    // navigateToLoginScreen pops back to loginFragment without removing it (inclusive false),
                    // leaving it on top; back pops one entry.
                    ChecklistScreen(
                        navigateToLoginScreen = {
                            findNavController().popBackStack(R.id.loginFragment, false)
                        },
                        navigateUp = { findNavController().popBackStack() },
                        navigateToNextScreen = {
                            val direction = ChecklistFragmentDirections.actionChecklistFragmentToLiveViewFragment(
                                it.uid, it.calculatorId
                            )
                            findNavController().navigate(direction)
                        }
                    )
                }
            }
        }
    }
}
