/*
 * Hosts the live view screen in a Compose view, giving it the LiveViewVM built by its factory and
 * two callbacks that pop the back stack to the login or missions destination. While the view model
 * reports the Inspection stage, a back-press callback swallows the system back action.
 */
package com.torbenor.dronoblade_android.live_view_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.findNavController
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme

class LiveViewFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed with the fragment's view lifecycle rather than the
            // fragment itself, so a recreated view starts a fresh composition instead of leaking
            // the old one.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                DronobladeTheme() {
                    // Resolved from the composition's ViewModelStoreOwner, so the same instance
                    // survives recomposition and configuration changes.
                    val vm: LiveViewVM = viewModel(factory = LiveViewVM.Factory)
                    if (vm.stage == InspectionStage.Inspection) {
                        // During Inspection, back presses are consumed and ignored. The callback
                        // is added once and removed when the stage changes or the view goes.
                        DisposableEffect(Unit) { val callback =
                            object : OnBackPressedCallback(true) {
                                override fun handleOnBackPressed() {
                                    // Nothing
                                }
                            }
                            // Tying the callback to viewLifecycleOwner also removes it when the
                            // view is destroyed, alongside the onDispose removal.
                            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
                            onDispose { callback.remove() } }
                    }
                    // Keying remember on this keeps the same lambda instances across
                    // recompositions; with inclusive set to false, popBackStack leaves the target
                    // destination on the stack and shows it.
                    LiveViewScreen(
                        vm,
                        remember(this) { { findNavController().popBackStack(R.id.loginFragment, false) } },
                        remember(this) { { findNavController().popBackStack(R.id.missionsFragment, false) } }
                    )
                }
            }
        }
    }
}
