/*
 * Compose UI for picking one trajectory calculator from a list, where every pick is reported as an
 * index into that list through onClick. CalculatorChooser gives each calculator its own
 * single-item segmented control. CalculatorChooserBlades splits the list into three groups: two
 * special buttons found by id, a blade by scan-type grid matched by name through
 * buildBladeCalculatorMap, and a custom list holding everything else. The highlighted selection
 * always comes from the caller's selectedIndex; the blades chooser keeps only the last clicked
 * blade locally, so that a later scan-type click knows which blade's row to read.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator

private val sectionLabelStyle = TextStyle(
    color = Color.Gray,
    fontSize = 11.sp,
    fontWeight = FontWeight.Medium
)
/**
 * Spacing in dp between the sections of the blades chooser; the plain chooser uses a fixed 8.dp
 * instead.
 */
private const val SECTION_SPACING = 12

/** Simple list of calculator names; each selects via segmented control. */
@Composable
fun CalculatorChooser(
    calculators: List<TrajectoryCalculator>,
    selectedIndex: Int,
    onClick: (idx: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each control holds exactly one item, so its selection is either 0 or null. The
        // remembered lambda keeps the same identity across recompositions for a given (onClick,
        // idx) pair.
        calculators.forEachIndexed { idx, calculator ->
            SegmentedControl(
                items = listOf(calculator.name),
                disabledItems = listOf(false),
                selectedIndex = if (selectedIndex == idx) 0 else null,
                onItemSelection = remember(onClick, idx) { { _ -> onClick(idx) } }
            )
        }
    }
}

/**
 * Blade/scan-type selector.
 *
 * The "3blades" and "leftRightFull" calculators get their own buttons. Calculators named
 * "<blade> - <scan type>" are picked through the blade and scan type controls; all others
 * are listed as custom trajectories.
 */
@Composable
fun CalculatorChooserBlades(
    calculators: List<TrajectoryCalculator>,
    selectedIndex: Int,
    onClick: (idx: Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val bladesOrder = remember { listOf("Left", "Top", "Right") }
    val scanTypeOrder = remember { listOf("Full", "LE", "TE", "PS", "SS") }

    // Only the first calculator with this id becomes special. A later calculator with the same id
    // lands in the grid or the custom list, depending on its name.
    val threeBladesIdx = remember(calculators) { calculators.indexOfFirst { it.id == "3blades" }.takeIf { it >= 0 } }
    val leftRightFullIdx = remember(calculators) { calculators.indexOfFirst { it.id == "leftRightFull" }.takeIf { it >= 0 } }

    // The order lists are remembered with no keys, so in practice this map is rebuilt only when
    // calculators changes.
    val bladeToScanTypeIdxMap = remember(calculators, bladesOrder, scanTypeOrder) {
        buildBladeCalculatorMap(calculators, bladesOrder, scanTypeOrder)
    }

    // Every index that is neither special nor in the grid. In the blades preview, indices 0 and 1
    // are special and 3..17 fill the grid, so customIdx is [2, 18].
    val customIdx = remember(calculators, bladeToScanTypeIdxMap, threeBladesIdx, leftRightFullIdx) {
        val usedInMap = bladeToScanTypeIdxMap.values.flatMap { it.values }
        val specialSet = listOfNotNull(threeBladesIdx, leftRightFullIdx).toSet()
        calculators.indices.filter { it !in specialSet && it !in usedInMap }
    }

    // When a special calculator is missing its index is null, and comparing it with the non-null
    // selectedIndex gives false.
    val isThreeBladesOrFullSelected = selectedIndex == threeBladesIdx || selectedIndex == leftRightFullIdx

    // The blade whose row contains the selected calculator. It is null when the selection is
    // special, custom, or matches no calculator.
    val selectedBladeIdx = remember(selectedIndex, bladeToScanTypeIdxMap) {
        bladeToScanTypeIdxMap.entries.firstOrNull { selectedIndex in it.value.values }?.key
    }
    val selectedScanTypeIndexInBlade = remember(selectedBladeIdx, selectedIndex, bladeToScanTypeIdxMap) {
        selectedBladeIdx?.let { bladeIdx -> bladeToScanTypeIdxMap[bladeIdx]?.entries?.firstOrNull { it.value == selectedIndex }?.key }
    }

    // The state is recreated whenever the caller's selection moves to another blade, and falls
    // back to blade 0 when the selection is off the grid. It records a clicked blade even when
    // that blade's click reports nothing.
    val selectedBladeIdxState = remember(selectedBladeIdx) {
        mutableIntStateOf(selectedBladeIdx ?: 0)
    }

    Column(
        modifier = modifier.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(SECTION_SPACING.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (threeBladesIdx != null) {
            SegmentedControl(
                items = listOf(calculators[threeBladesIdx].name),
                disabledItems = listOf(false),
                selectedIndex = if (threeBladesIdx == selectedIndex) 0 else null,
                onItemSelection = remember(threeBladesIdx, onClick) { { _ -> onClick(threeBladesIdx) } }
            )
        }

        if (leftRightFullIdx != null) {
            SegmentedControl(
                items = listOf(calculators[leftRightFullIdx].name),
                disabledItems = listOf(false),
                selectedIndex = if (leftRightFullIdx == selectedIndex) 0 else null,
                onItemSelection = remember(leftRightFullIdx, onClick) { { _ -> onClick(leftRightFullIdx) } }
            )
        }

        SectionLabel("Blade")

        // The highlight follows selectedBladeIdx, not the local state. A clicked blade that has no
        // "Full" calculator therefore shows no highlight.
        SegmentedControl(
            items = bladesOrder,
            disabledItems = List(bladesOrder.size) { false },
            selectedIndex = selectedBladeIdx,
            onItemSelection = remember(bladeToScanTypeIdxMap, selectedBladeIdxState, onClick) {
                { idx ->
                    selectedBladeIdxState.intValue = idx
                    // Clicking a blade reports that blade's "Full" calculator (scan index 0). For
                    // example, clicking "Top" in the preview reports index 8. A missing blade or a
                    // missing Full entry reports nothing.
                    bladeToScanTypeIdxMap[idx]?.get(0)?.let(onClick)
                }
            }
        )

        SectionLabel("Scan type")

        SegmentedControl(
            items = scanTypeOrder,
            disabledItems = List(scanTypeOrder.size) { false },
            selectedIndex = if (isThreeBladesOrFullSelected) null else selectedScanTypeIndexInBlade,
            onItemSelection = remember(bladeToScanTypeIdxMap, selectedBladeIdxState, onClick) {
                { scanTypeIdx ->
                    val currentBladeIdx = selectedBladeIdxState.intValue
                    // The blade comes from local state, so with no grid selection it is blade 0:
                    // clicking "TE" then reports "Left - TE" (index 5 in the preview). A missing
                    // combination is ignored.
                    bladeToScanTypeIdxMap[currentBladeIdx]?.get(scanTypeIdx)?.let(onClick)
                }
            }
        )

        // Display custom calculators
        if (customIdx.isNotEmpty()) {
            SectionLabel("Custom Trajectory")

            val customNames = customIdx.map { calculators[it].name }
            // The selection's position within the custom list, or null when the selection lies
            // outside it.
            val selectedCustomIdxInList = customIdx.indexOf(selectedIndex).takeIf { it >= 0 }

            SegmentedControl(
                items = customNames,
                disabledItems = List(customNames.size) { false },
                selectedIndex = selectedCustomIdxInList,
                onItemSelection = remember(customIdx, onClick) {
                    { listIdx -> onClick(customIdx[listIdx]) }
                }
            )
        }
    }
}

/**
 * Maps each blade index to its scan type indices and the index of the matching calculator,
 * matched by the name "<blade> - <scan type>". Blades without any match are left out.
 */
private fun buildBladeCalculatorMap(
    calculators: List<TrajectoryCalculator>,
    bladesOrder: List<String>,
    scanTypeOrder: List<String>
): Map<Int, Map<Int, Int>> {
    // For each blade, each scan type is matched against the exact name "<blade> - <scan type>",
    // and the first matching calculator wins. In the preview, blade 1 maps {0→8, 1→9, 2→10, 3→11,
    // 4→12}. filterValues drops blades with no match, so lookups for those blades return null.
    return bladesOrder.indices.associateWith { bladeIdx ->
        scanTypeOrder.indices.mapNotNull { scanIdx ->
            val expectedName = "${bladesOrder[bladeIdx]} - ${scanTypeOrder[scanIdx]}"
            calculators.indexOfFirst { it.name == expectedName }
                .takeIf { it >= 0 }
                ?.let { scanIdx to it }
        }.toMap()
    }.filterValues { it.isNotEmpty() }
}

@Composable
private fun SectionLabel(text: String) {
    Text(text = text, modifier = Modifier.padding(start = 4.dp), style = sectionLabelStyle)
}

// =============================================================================================
// Previews
// =============================================================================================

fun mockCalculator(id: String, name: String) = TrajectoryCalculator(
    id,
    name,
    listOf("blades"),
    emptyList(),
    emptyMap(),
    emptyList(),
    { _, _ -> Trajectory(emptyList()) }
)

@Preview(name = "Calculator-simple")
@Composable
private fun CalculatorChooserPreview() {
    DronobladeTheme {
        // selectedIndex 2 highlights the third control, "C".
        CalculatorChooser(
            calculators = listOf(
                mockCalculator("A", "A"),
                mockCalculator("A", "B"),
                mockCalculator("A", "C")
            ),
            selectedIndex = 2,
            onClick = {}
        )
    }
}

/**
 * selectedIndex 2 is the second "3blades" entry. It is neither special nor on the grid, so it
 * appears selected in the custom list.
 */
@Preview(name = "Calculator-blades")
@Composable
private fun CalculatorChooserBladesPreview() {
    DronobladeTheme {
        CalculatorChooserBlades(
            calculators = listOf(
                mockCalculator("leftRightFull", "Left -> Right Full"),
                mockCalculator("3blades", "3blades"),
                mockCalculator("3blades", "3blades"),
                mockCalculator("A", "Left - Full"),
                mockCalculator("A", "Left - LE"),
                mockCalculator("A", "Left - TE"),
                mockCalculator("A", "Left - PS"),
                mockCalculator("A", "Left - SS"),
                mockCalculator("A", "Top - Full"),
                mockCalculator("A", "Top - LE"),
                mockCalculator("A", "Top - TE"),
                mockCalculator("A", "Top - PS"),
                mockCalculator("A", "Top - SS"),
                mockCalculator("A", "Right - Full"),
                mockCalculator("A", "Right - LE"),
                mockCalculator("A", "Right - TE"),
                mockCalculator("A", "Right - PS"),
                mockCalculator("A", "Right - SS"),
                mockCalculator("A", "S"),
            ),
            selectedIndex = 2,
            onClick = {}
        )
    }
}
