package com.torbenor.droneinterface

/**
 * Marks methods that are specific to one model of drone
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ModelSpecificImplementation
