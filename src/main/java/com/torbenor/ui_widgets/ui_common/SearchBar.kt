package com.torbenor.ui_widgets.ui_common

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.with
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.ui_widgets.R

/**
 * üîç A stateful composable that displays an expandable search field.
 * When collapsed, it appears as an icon. When expanded, it shows a text input.
 *
 * @param searchDisplay The current value of the display text in the search field.
 * @param onSearchDisplayChanged Callback invoked when the search display text changes.
 * @param onSearchDisplayClosed Callback invoked when the search field is closed.
 * @param modifier Modifier for customizing layout.
 * @param expandedInitially Whether the search view starts in the expanded state.
 * @param tint The color used for the search icon.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun ExpandableSearchView(
    searchDisplay: String,
    onSearchDisplayChanged: (String) -> Unit,
    onSearchDisplayClosed: () -> Unit,
    modifier: Modifier = Modifier,
    expandedInitially: Boolean = false,
    tint: Color = MaterialTheme.colors.onPrimary
) {
    // The pair holds the value and its setter. expandedInitially is read only on the first
    // composition, so changing it later has no effect.
    val (isSearchFieldVisible, onExpandedChanged) = remember {
        mutableStateOf(expandedInitially)
    }
    // When expanding, the field slides in from the right while the icon leaves to the left.
    // Collapsing mirrors this.
    AnimatedContent(targetState = isSearchFieldVisible,
        transitionSpec = {
            if (targetState == true) {
                slideInHorizontally(initialOffsetX = { it }) + fadeIn() with
                        slideOutHorizontally(targetOffsetX = { -it }) + fadeOut()
            } else {
                slideInHorizontally(initialOffsetX = { -it }) + fadeIn() with
                        slideOutHorizontally(targetOffsetX = { it }) + fadeOut()
            }
        }) {
        // it is the state this content was composed for, not the live flag. During a transition
        // both branches are on screen at once.
        if (it) {
            // The same modifier is passed to both branches, so both states share the caller's
            // layout.
            ExpandedSearchView(
                searchDisplay,
                onSearchDisplayChanged,
                onSearchDisplayClosed,
                onExpandedChanged,
                modifier,
                tint
            )
        } else {
            CollapsedSearchView(
                onExpandedChanged,
                modifier,
                tint
            )
        }
    }
}

/**
 * üîç A composable that shows the search icon at the end of a full-width row.
 *
 * @param iconTint The color used for the icon.
 */
@Composable
fun SearchIcon(
    iconTint: Color
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The 5.dp end padding sits inside the 20.dp width, which leaves 15.dp for the glyph.
        Icon(
            modifier = Modifier
                .width(20.dp)
                .padding(end = 5.dp),
            painter = painterResource(id = R.drawable.magnifying_glass),
            contentDescription = "search icon",
            tint = iconTint
        )
    }
}

/**
 * üîç A stateless composable that represents the collapsed search view.
 *
 * @param onExpandedChanged Callback invoked when the view expands.
 * @param modifier Modifier for customizing layout.
 * @param tint The color used for the icon.
 */
@Composable
fun CollapsedSearchView(
    onExpandedChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colors.onPrimary
) {
    IconButton(
        modifier = modifier.padding(2.dp),
        onClick = {
            onExpandedChanged(true)
        }
    ) {
        SearchIcon(iconTint = tint)
    }
}

/**
 * üîç A stateful composable that represents the expanded search view with a text input.
 *
 * @param searchDisplay The current text in the search field.
 * @param onSearchDisplayChanged Callback invoked when the search text changes.
 * @param onSearchDisplayClosed Callback invoked when the search field is closed.
 * @param onExpandedChanged Callback invoked when the view collapses.
 * @param modifier Modifier for customizing layout.
 * @param tint The color used for the close icon.
 */
@Composable
fun ExpandedSearchView(
    searchDisplay: String,
    onSearchDisplayChanged: (String) -> Unit,
    onSearchDisplayClosed: () -> Unit,
    onExpandedChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colors.onPrimary
) {
    val localFocusManager = LocalFocusManager.current

    val requester = androidx.compose.runtime.remember { FocusRequester() }
    // The Unit key makes this run once each time the expanded view enters composition, so every
    // expansion focuses the field. It runs after composition, when the focusRequester modifier is
    // already attached to the field.
    LaunchedEffect(Unit) {
        requester.requestFocus()
    }

    // Remembered once per expansion, so later changes to searchDisplay from the caller do not
    // reach the field. The cursor starts at the end of the text, so "abc" gives selection 3.
    val textFieldValueState = remember {
        mutableStateOf(
            TextFieldValue(
                text = searchDisplay,
                selection = TextRange(searchDisplay.length)
            )
        )
    }
    // Once the field is closed, further text changes are no longer reported.
    val notifyChanges = remember {
        // Needed because AnimatedContent keeps the outgoing field composed while it animates out,
        // so it can still fire onValueChange after the close.
        mutableStateOf(true)
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the String is passed back to the caller. The full TextFieldValue is kept here so
        // the cursor and selection survive recomposition.
        TextField(
            value = textFieldValueState.value,
            onValueChange = {
                textFieldValueState.value = it
                if (notifyChanges.value) {
                    // Callers get plain text on every edit, including edits that only move the
                    // selection and leave the text unchanged.
                    onSearchDisplayChanged(it.text)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(requester),
            trailingIcon = {
                IconButton(
                    onClick = {
                        onExpandedChanged(false)
                        onSearchDisplayClosed()
                        notifyChanges.value = false
                    }
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.xmark),
                        contentDescription = "back icon",
                        tint = tint,
                        modifier = Modifier.width(10.dp)
                    )
                }
            },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done
            ),
        )
    }
}

@Composable
@Preview
fun CollapsedSearchViewPreview() {
    Surface(color = MaterialTheme.colors.primary) {
        CollapsedSearchView(onExpandedChanged = {})
    }
}

@Composable
@Preview
fun ExpandedSearchViewPreview() {
    Surface(color = MaterialTheme.colors.primary) {
        ExpandedSearchView(
            searchDisplay = "",
            onSearchDisplayChanged = {},
            onSearchDisplayClosed = {},
            onExpandedChanged = {}
        )
    }
}
