/*
 * Bundles a calculator's identity, required keypoints, default parameters and scans with a
 * function that computes a Trajectory. fromBlueprint builds one from a Blueprint by copying its
 * fields and deriving scans from step metadata. Trajectory computation is handed to
 * BlueprintCalculator, with the same blueprint captured in the closure.
 */
package com.torbenor.libtrajectoryparser

data class TrajectoryCalculator(
        val id: String,
        val name: String,
        val inspectionKinds: List<String>,
        val requiredKeypoints: List<String>,
        val defaultParameters: Map<String,String>,
        val scans: List<Scan>,
        val computeTrajectory: (
                keypoints: List<Keypoint>,
                parameters: Map<String, String>
        ) -> Trajectory
) {
    companion object {
        fun fromBlueprint(calculator: Blueprint) =
                TrajectoryCalculator(
                        id = calculator.id,
                        name = calculator.name,
                        inspectionKinds = calculator.inspectionKinds,
                        requiredKeypoints = calculator.keypoints,
                        defaultParameters = calculator.inputVars,
                        scans = calculator.steps.mapNotNull {
                            // A step that lacks either sideName or blade metadata adds no scan, so
                            // three steps with only two fully tagged give two scans.
                            val side = it.metadata["sideName"]
                            val blade = it.metadata["blade"]
                            if (side != null && blade != null) Scan(blade, side)
                            else null
                        },
                        computeTrajectory = { keypoints, parameters ->
                            BlueprintCalculator.computeTrajectory(calculator, parameters, keypoints)
                        }
                )

    }
}
