/*
 * Extension helpers for AnnotatedString.Builder that style caller-supplied content as a heading,
 * body text or right-aligned blue code line, and that add fixed divider and spacer paragraphs.
 * title, code, divider and spacer each push a ParagraphStyle and then a SpanStyle inside it. The
 * span therefore covers only that paragraph, and both styles are popped when the block returns.
 * Callers chain these helpers inside one builder, so the order of the calls sets the order of the
 * paragraphs.
 */
package com.torbenor.dronoblade_android.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

fun AnnotatedString.Builder.title(builder: (AnnotatedString.Builder).() -> Unit) = with(this) {
    val style = ParagraphStyle(lineBreak = LineBreak.Heading)
    withStyle(style) {
        withStyle(SpanStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium, fontStyle = FontStyle.Normal)) {
            builder()
        }
    }
}

/**
 * Pushes only a SpanStyle and no ParagraphStyle, so the text joins the current paragraph instead
 * of starting a new one.
 */
fun AnnotatedString.Builder.description(builder: (AnnotatedString.Builder).() -> Unit) = with(this) {
    withStyle(SpanStyle(fontWeight = FontWeight.Normal, fontStyle = FontStyle.Normal)) {
        builder()
    }
}

fun AnnotatedString.Builder.code(builder: (AnnotatedString.Builder).() -> Unit) = with(this) {
    // Right alignment with simple line breaking sets code lines apart from the left-flowing title
    // and description text.
    val style = ParagraphStyle(TextAlign.Right, lineBreak = LineBreak.Simple)
    withStyle(style) {
        withStyle(SpanStyle(color = infoColor,
                fontSize = 14.sp, fontWeight = FontWeight.Light, fontStyle = FontStyle.Normal)) {
            builder()
        }
    }
}

fun AnnotatedString.Builder.divider() = with(this) {
    val style = ParagraphStyle(TextAlign.Left, lineBreak = LineBreak.Paragraph)
    withStyle(style) {
        withStyle(SpanStyle(color = Color.DarkGray, fontSize = 8.sp, fontWeight = FontWeight.Medium)) {
            // A fixed run of twelve repeated characters, drawn small and dark gray as a short rule
            // line.
            append("\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af")
        }
    }
}

fun AnnotatedString.Builder.spacer() = with(this) {
    val style = ParagraphStyle(TextAlign.Left, lineBreak = LineBreak.Paragraph)
    withStyle(style) {
        withStyle(SpanStyle(fontSize = 8.sp)) {
            // A single space at 8.sp makes a short empty paragraph, a smaller vertical gap than a
            // blank line at body size.
            append(" ")
        }
    }
}
