/*
 * Hook that takes a base context typed as Any, not a platform class.
 */
package com.torbenor.droneinterface

interface iContextSetupper {
    fun attachBaseContext(context: Any)
}
