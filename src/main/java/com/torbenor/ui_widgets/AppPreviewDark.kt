package com.torbenor.ui_widgets

/**
 * Kept at runtime so the annotation can be read by reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class AppPreviewDark
