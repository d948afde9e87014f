package com.torbenor.ui_widgets

/**
 * Runtime retention lets the annotation be found by reflection at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class AppPreviewHorizontal
