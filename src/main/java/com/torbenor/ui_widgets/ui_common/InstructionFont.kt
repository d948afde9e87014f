package com.torbenor.ui_widgets.ui_common

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

import com.example.ui_widgets.R

/**
 * Font of instruction texts. res/font/instruction.ttf is a copy of DejaVu Sans standing in for the
 * missing font file.
 */
val instructionFontFamily = FontFamily(Font(R.font.instruction))
