package com.torbenor.droneinterface

/**
 * Remote whose model is DroneCapabilities, null when no drone is connected.
 */
interface IDroneManager : IRemote<DroneCapabilities>
