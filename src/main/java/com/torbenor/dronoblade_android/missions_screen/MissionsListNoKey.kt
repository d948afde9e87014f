package com.torbenor.dronoblade_android.missions_screen

/** Default content type of the list: null for every item. */
object MissionsListNoKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type means null is the only possible result.
     */
    override fun invoke(item: Any?) = null
}
