/*
 * Keeps two composable lambdas that render KeypointsPanel with fixed names, keypoints and no-op
 * callbacks, for use as previews. Each lambda is built once inside the object and can be passed
 * wherever composable content is expected.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torbenor.libtrajectoryparser.Keypoint

object KeypointsPanelSingletons {
    /**
     * Lists three names but gives a keypoint for only one of them, and passes 2 for the third
     * argument.
     */
    val keypointsPanelPreview1 = @Composable {
        KeypointsPanel(
            listOf("HUB TOP", "HUB RIGHT", "HUB LEFT"),
            listOf(Keypoint("HUB RIGHT", 1.2, 1.2, 0.0, 0.0, 4.3, 5.0)),
            2,
            { },
            {},
            {},
            Modifier.fillMaxHeight()
        )
    }

    /**
     * Gives a keypoint for every listed name and passes null for the third argument, so the two
     * previews cover both cases of that nullable parameter.
     */
    val keypointsPanelPreview2 =
        @Composable {
            KeypointsPanel(
                listOf("HUB TOP", "HUB RIGHT", "HUB LEFT"),
                listOf(
                    Keypoint("HUB TOP", 1.2, 1.2, 0.0, 0.0, 0.0, 10.0),
                    Keypoint("HUB RIGHT", 1.2, 1.2, 0.0, 0.0, 0.0, 10.0),
                    Keypoint("HUB LEFT", 1.2, 1.2, 0.0, 0.0, 0.0, 10.0),
                ),
                null,
                {},
                {},
                {},
                Modifier.fillMaxHeight()
            )
        }
}
