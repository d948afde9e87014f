/*
 * Names the two inspection kinds and ties each to its text form and to the calculator ids it
 * accepts; toString and fromString are exact inverses, while fromRepr reads the alternative
 * spellings "pales" and "mat" that MIGRATION_2_3 rewrites in stored campaigns.
 */
package com.torbenor.core.database

enum class InspectionKind {
    BLADES,
    TOWER,
    ;

    override fun toString(): String = when (this) {
        BLADES -> "blades"
        TOWER -> "tower"
    }

    /**
     * Each default is the first entry of that kind's knownCalculatorIds list.
     */
    fun defaultCalculatorId(): String = when (this) {
        BLADES -> "3blades"
        TOWER -> "mat4FacesHoriz"
    }

    fun knownCalculatorIds(): List<String> {
        val blades = listOf(
            "3blades",
            "leftRightFull",
            "rightBladeFull",
            "rightBladeLE",
            "rightBladeBack",
            "rightBladeTop",
            "rightBladeUnder",
            "leftBladeFull",
            "leftBladeLE",
            "leftBladeBack",
            "leftBladeUnder",
            "leftBladeTop",
            "topBladeFull",
            "topBladeLE",
            "topBladeBack",
            "topBladeLeft",
            "topBladeRight",
        )
        val tower = listOf(
            "mat4FacesHoriz",
        )
        return when (this) {
            BLADES -> blades
            TOWER -> tower
        }
    }

    /**
     * Both parsers match whole strings case-sensitively and throw UnknowInspectionKind for
     * anything else, so "Blades" fails.
     */
    companion object {
        @Throws(UnknowInspectionKind::class)
        fun fromRepr(repr: String): InspectionKind = when (repr) {
            "pales" -> BLADES
            "mat" -> TOWER
            else -> throw UnknowInspectionKind(repr)
        }
        fun fromString(str: String): InspectionKind = when (str) {
            "blades" -> BLADES
            "tower" -> TOWER
            else -> throw UnknowInspectionKind(str)
        }
    }

    class UnknowInspectionKind(kind: String): Exception(kind)
}
