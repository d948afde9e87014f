package com.torbenor.droneinterface

/**
 * Inner managers that compose the Drone Manager.
 */
interface InnerManager
