package com.torbenor.core.logging

import android.content.Context
import java.io.File

/**
 * The folder of the app's `yyyy-MM-dd_HH-mm-ss*.log` files, made on first use.
 */
fun getLogFolder(context: Context): File = File(context.filesDir, "logs").apply { mkdirs() }
