/*
 * Holds a fixed list of twenty trajectory calculator instances, looks one up by its id and builds
 * the asset URL of the gif for a calculator from that id. One shared instance is handed out
 * through getInstance, so every caller sees the same calculator objects. The lookup and the gif
 * path both depend only on each calculator's id.
 */
package com.torbenor.core

import android.app.Application
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeFullCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeLECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladePSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeSSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeTECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftRightFullBladesCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.mat4FacesHorizCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeFullCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeLECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladePSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeSSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeTECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.threeBladesCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.threeBladesCalculator4pts
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeFullCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeLECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladePSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeSSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeTECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.twoPointsCalculator

/**
 * The private constructor leaves getInstance as the only way to create an instance.
 */
class CalculatorProvider private constructor(private val app: Application) {
    private val CALCULATOR_FOLDER = "gifs_calculators"
    /**
     * This resolves to gifs_calculators/gifs inside the app assets.
     */
    private val GIF_FOLDER = "$CALCULATOR_FOLDER/gifs"


    /**
     * The list is built once per instance, and get searches it in this order, so if two
     * calculators share an id, the earlier one in the list always wins.
     */
    val calculators = listOf(
        threeBladesCalculator(),
        leftRightFullBladesCalculator(),
        leftBladeTECalculator(),
        leftBladeFullCalculator(),
        leftBladeLECalculator(),
        leftBladeSSCalculator(),
        leftBladePSCalculator(),
        mat4FacesHorizCalculator(),
        rightBladeTECalculator(),
        rightBladeFullCalculator(),
        rightBladeLECalculator(),
        rightBladePSCalculator(),
        rightBladeSSCalculator(),
        topBladeTECalculator(),
        topBladeFullCalculator(),
        topBladeLECalculator(),
        topBladePSCalculator(),
        topBladeSSCalculator(),
        twoPointsCalculator(),
        threeBladesCalculator4pts()
    )

    fun get(calculatorId: String): TrajectoryCalculator{
        // first throws NoSuchElementException when no calculator has the id, so callers must pass
        // a known id or catch the exception.
        return calculators.first { it.id == calculatorId }
    }

    fun getGifPath(calculator: TrajectoryCalculator) = "file:///android_asset/$GIF_FOLDER/${calculator.id}.gif"


    companion object {
        /**
         * This is null until the first getInstance call.
         */
        private var instance: CalculatorProvider? = null
        fun getInstance(app: Application): CalculatorProvider {
            // Only the first call creates the provider. Later calls return the stored instance and
            // ignore the Application they pass in.
            instance = instance ?: CalculatorProvider(app)
            return instance!!
        }
    }
}
