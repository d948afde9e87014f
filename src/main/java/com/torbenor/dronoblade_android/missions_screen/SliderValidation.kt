/*
 * Draws a slide-to-confirm control driven by one Boolean transition on enabled, on which the track
 * width, track colour, arrow size and lock size all animate, so one change of enabled runs them
 * together. The caller's height and callbacks are passed down through SliderBox,
 * SliderContentAnimation and SliderContent to ValidationAnimation. Dragging the arrow builds up a
 * pixel offset. On release, executeAfterDrag calls onSlide only if the offset reached the measured
 * end of the track, and otherwise the offset snaps back to 0. The centred lock button calls
 * onClose when tapped.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.primaryDark
import kotlin.math.roundToInt

/**
 * enabled is the only state input and nothing here changes it; onSlide's Boolean result only
 * decides whether a finished drag keeps its offset.
 */
@Composable
fun SliderValidationAnimation(
    enabled: Boolean,
    heightBox: Dp,
    onSlide: () -> Boolean,
    onClose: () -> Unit
) {

    // Unchecked track width, also used as the length that fades the label and in the end-of-drag
    // limit.
    val maxWidthBox = 300.dp

    val isCheckedTransition = updateTransition(enabled, label = "isCheckedTransition")

    // When checking, the width runs from 250 to 550 ms and the colour from 500 to 800 ms; when
    // unchecking, the width runs from 50 to 350 ms, so the colour only changes once the track is
    // back to full width.
    val boxBackgroundColor by isCheckedTransition.animateColor(
        transitionSpec = { tweenTransitionSpec(transitionDelay = 500) },
        label = "Box background color",
        targetValueByState = { isChecked ->
            if (isChecked) primaryDark else Color.LightGray
        }
    )

    // This is the animated track width, not a position: checked shrinks the track to 75 dp around
    // the lock.
    val slideOffset by isCheckedTransition.animateDp(
        transitionSpec = {
            if (targetState) tweenTransitionSpec(transitionDelay = 250)
            else tweenTransitionSpec(transitionDelay = 50)
        },
        label = "SlideOffset",
        targetValueByState = { isChecked ->
            if (isChecked) 75.dp else maxWidthBox
        }
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(heightBox)) {
        // The BoxScope receiver from this Box is what lets the track centre itself with align.
        SliderBox(
            boxWidthTransition = slideOffset,
            boxBackgroundColor = boxBackgroundColor,
            isAlreadyEdited = enabled,
            maxWidthBox = maxWidthBox,
            boxHeight = heightBox,
            isCheckedTransition = isCheckedTransition,
            modifier = Modifier.height(heightBox),
            onSlide = onSlide,
            onClose = onClose
        )
    }
}

/**
 * Draws the animated track and reports its laid-out width in pixels, which the content uses to
 * find where a drag counts as complete.
 */
@Composable
fun BoxScope.SliderBox(
    boxWidthTransition: Dp,
    boxBackgroundColor: Color,
    isAlreadyEdited: Boolean,
    maxWidthBox: Dp,
    boxHeight: Dp,
    isCheckedTransition: Transition<Boolean>,
    modifier: Modifier,
    onSlide: () -> Boolean,
    onClose: () -> Unit
) {

    // Holds 0 until the first layout, then is rewritten after each layout of the animating width,
    // which triggers a new composition with the new value.
    var currentBoxWidth by remember {
        mutableStateOf(0)
    }

    // CrÃ©e le fond du slider ou du lock
    Box(
        modifier = modifier
            .width(boxWidthTransition)
            .align(Alignment.Center)
            .background(boxBackgroundColor, shape = RoundedCornerShape(28.dp))
            .onGloballyPositioned {
                currentBoxWidth = it.size.width
            },
    ) {
        SliderContentAnimation(
            isAlreadyEdited = isAlreadyEdited,
            currentBoxWidth = currentBoxWidth,
            maxWidthBox = maxWidthBox,
            boxHeight = boxHeight,
            isCheckedTransition = isCheckedTransition,
            onSlide = onSlide,
            onClose = onClose
        )
    }
}

/**
 * Owns the raw drag offset and derives from it the smoothed arrow position, the label fade and the
 * end-of-drag limit, then hands all of them to SliderContent with a setter for the offset.
 */
@Composable
fun BoxScope.SliderContentAnimation(
    isAlreadyEdited: Boolean,
    currentBoxWidth: Int,
    maxWidthBox: Dp,
    boxHeight: Dp,
    isCheckedTransition: Transition<Boolean>,
    onSlide: () -> Boolean,
    onClose: () -> Unit
) {

    // Raw offset in pixels, changed only through updateHorizontalOffset and never clamped, so it
    // can go negative or past the track end.
    var horizontalOffset by remember {
        mutableStateOf(0f)
    }

    // currentBoxWidth is pixels from layout, so boxHeight and maxWidthBox are converted to pixels
    // too. Example at density 2: 600 px, 56 dp and 300 dp give 600 + 56 - 300 = 356.
    val density = LocalDensity.current
    // Before the first layout currentBoxWidth is 0, so at density 1 with a 56 dp box this gives 0
    // + 28 - 150 = -122, which the arrow's clamp treats as 0.
    val maxHorizontalPosition = with(density) {
        (currentBoxWidth + boxHeight.toPx() / 2 - maxWidthBox.toPx() / 2).toInt()
    }

    // Uses the default spring, so a reset to 0 after a short drag glides back instead of jumping.
    val horizontalOffsetAnimation = animateFloatAsState(targetValue = horizontalOffset)

    // The arrow swells 10 dp by 100 ms, is back to boxHeight at 150 ms and at 300 ms reaches 0
    // when checking or boxHeight when unchecking.
    // The same timeline runs whichever way the state changes.
    val iconSizeAnimation by isCheckedTransition.animateDp(
        transitionSpec = {
            keyframes {
                durationMillis = 300
                boxHeight at 0 with LinearOutSlowInEasing
                (boxHeight + 10.dp) at 100 with FastOutLinearInEasing
                boxHeight at 150
                (if (targetState) 0.dp else boxHeight) at 300
            }

        },
        label = "Size",
        targetValueByState = { isChecked ->
            if (isChecked) 0.dp else boxHeight
        }
    )

    // The offset is in pixels too. Example at density 1: an offset of 150 over 300 gives alpha 0.5.
    // It drops below 0 once the raw offset passes 300, and goes above 1 for a leftward drag.
    val textTransparency  = 1-(horizontalOffset/with(density) { maxWidthBox.toPx() })

    SliderContent(
        isAlreadyEdited = isAlreadyEdited,
        textTransparency = textTransparency,
        horizontalOffsetAnimation = horizontalOffsetAnimation,
        maxHorizontalPosition = maxHorizontalPosition,
        iconSizeAnimation = iconSizeAnimation,
        horizontalOffset = horizontalOffset,
        boxHeight = boxHeight,
        isCheckedTransition = isCheckedTransition,
        updateHorizontalOffset = { horizontalOffset = it },
        onSlide = onSlide,
        onClose = onClose
    )
}

/**
 * Renders the fading label, the draggable arrow and the lock, and turns drag deltas into offset
 * updates.
 */
@Composable
fun BoxScope.SliderContent(
    isAlreadyEdited: Boolean,
    textTransparency: Float,
    horizontalOffsetAnimation: State<Float>,
    maxHorizontalPosition: Int,
    iconSizeAnimation: Dp,
    horizontalOffset: Float,
    boxHeight: Dp,
    isCheckedTransition: Transition<Boolean>,
    updateHorizontalOffset: (Float) -> Unit,
    onSlide: () -> Boolean,
    onClose: () -> Unit,
) {
    // Running total of the drag: several deltas can arrive before a recomposition delivers a new
    // horizontalOffset, so each delta adds to this value rather than to the parameter.
    var latestOffset by remember { mutableStateOf(horizontalOffset) }
    // Copies the committed offset back after each composition, so a reset to 0 also restarts the
    // running total for the next drag.
    SideEffect { latestOffset = horizontalOffset }
    // The label is removed entirely once enabled is true.
    if (!isAlreadyEdited) {
        Text(
            text = "Validate",
            modifier = Modifier
                .graphicsLayer(alpha = textTransparency)
                .align(Alignment.Center),
            color = Color.Black,
            fontSize = 16.sp
        )
    }
    // The drawn shift is clamped to 0..maxHorizontalPosition, with a negative limit replaced by 0
    // because coerceIn rejects a maximum below its minimum; e.g. a smoothed 400.6 px with a limit
    // of 356 draws at 356. Background follows size, so the grey circle shrinks with the arrow.
    Icon(
        painter = painterResource(id = R.drawable.keyboard_arrow_right_24px),
        contentDescription = null,
        modifier = Modifier
            .offset { IntOffset(horizontalOffsetAnimation.value.roundToInt()
                .coerceIn(0, if (maxHorizontalPosition <= 0) 0 else maxHorizontalPosition), 0) }
            .size(iconSizeAnimation)
            .align(Alignment.CenterStart)
            .draggable(
                state = rememberDraggableState { delta ->
                    latestOffset += delta
                    // Only drawing is clamped, so the release check sees how far the finger
                    // actually went.
                    updateHorizontalOffset(latestOffset)
                },
                orientation = Orientation.Horizontal,
                onDragStopped = {
                    executeAfterDrag(
                        latestOffset,
                        maxHorizontalPosition.toFloat(),
                        onSlide,
                        actionIfNotApplied = { updateHorizontalOffset(0f) }
                    )
                }
            )
            .background(Color.Gray, CircleShape),
        tint = Color.Black,
    )
    // Composed in the same BoxScope, so the lock sits centred on top of the track and arrow.
    ValidationAnimation(
        heightBox = boxHeight,
        isCheckedTransition = isCheckedTransition,
        onClose = onClose
    )
}

/**
 * bounceHeight is the resting checked lock size, 20 dp under the box height, e.g. 56 dp gives 36
 * dp.
 */
@Composable
fun BoxScope.ValidationAnimation(
    heightBox: Dp,
    isCheckedTransition: Transition<Boolean>,
    onClose: () -> Unit
) {

    val bounceHeight = heightBox - 20.dp

    // The same 200 ms timeline, after a 500 ms delay, runs in both directions: 0 to 36 dp in 15
    // ms, 41 dp at 75 ms, 36 dp at 150 ms, then the target at 200 ms, so unchecking still grows
    // the lock before it drops to 0 dp.
    val iconBounce by isCheckedTransition.animateDp(
        transitionSpec = {
            keyframes {
                durationMillis = 200
                delayMillis = 500

                0.dp at 0 with LinearOutSlowInEasing // for 0-15 ms
                bounceHeight at 15 with FastOutLinearInEasing // for 15-75 ms
                (bounceHeight + 5.dp) at 75
                bounceHeight at 150
            }
        },
        label = "Bounce Animation",
        targetValueByState = { isChecked ->
            if (isChecked) bounceHeight else 0.dp
        }
    )

    Validation(iconBounceAnimation = iconBounce, onClose = onClose)
}

/**
 * The lock button stays composed in both states and only its icon size changes.
 */
@Composable
fun BoxScope.Validation(
    iconBounceAnimation: Dp,
    onClose: () -> Unit
) {
    IconButton(
        onClick = onClose,
        modifier = Modifier
            .align(Alignment.Center)
    )
    {
        // Utilise modifier pour modifier les attributs
        Icon(
            painterResource(id = R.drawable.lock_24px),
            contentDescription = null,
            modifier = Modifier.size(iconBounceAnimation),
            tint = Color.White
        )
    }

}

/**
 * Shared 300 ms decelerating tween whose delay staggers the colour and width animations; generic
 * so it serves both Color and Dp.
 */
fun <T> tweenTransitionSpec(transitionDelay: Int): FiniteAnimationSpec<T> {
    return tween(
        durationMillis = 300,
        easing = LinearOutSlowInEasing,
        delayMillis = transitionDelay
    )
}

/**
 * dragDelta receives the accumulated offset; e.g. with a limit of 356 px, 400 gives 1.12 and calls
 * tryToApply, while 300 gives 0.84 and resets.
 */
fun executeAfterDrag(
    dragDelta: Float,
    maxPosition: Float,
    tryToApply: () -> Boolean,
    actionIfNotApplied: () -> Unit
) {
    // With maxPosition 0, any positive drag gives infinity and passes, while 0/0 is NaN, fails the
    // comparison and resets.
    if (dragDelta / maxPosition >= 1.0f) {
        // A false result is handled like a short drag, so the arrow goes back to the start.
        if (!tryToApply()) {
            actionIfNotApplied()
        }
    } else {
        actionIfNotApplied()
    }
}
