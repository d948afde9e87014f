package com.torbenor.ui_widgets

/**
 * Retained at runtime so reflection can see this annotation.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class AppPreviewVertical
