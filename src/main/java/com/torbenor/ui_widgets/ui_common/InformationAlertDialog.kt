package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
* InformationAlertDialog affiche une boîte de dialogue alerte avec un titre et du contenu dynamiques.
* Il inclut également des boutons facultatifs de confirmation et d'annulation.
*
* @param title Le titre de la boîte de dialogue.
* @param content Le contenu de la boîte de dialogue.
* @param onDismissText Le texte du bouton de rejet, qui est facultatif.
* @param onConfirmText Le texte du bouton de confirmation, qui est facultatif.
* @param onDismiss Rappel exécuté lorsque la boîte de dialogue est fermée.
* @param onConfirm Rappel exécuté lorsque le bouton de confirmation est cliqué.
*/
@Composable
fun InformationAlertDialog(
    title: String,
    content: @Composable () -> Unit,
    onDismissText: String? = null,
    onConfirmText: String? = null,
    onDismiss: () -> Unit,
    onConfirm: (() -> Unit)? = null
){

    // Dismiss requests from the dialog window and the dismiss button both call the same onDismiss,
    // so the caller hides the dialog in one place.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.width(560.dp),
            shape = RoundedCornerShape(28.dp),
            elevation = 6.dp
        ){
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                ,verticalArrangement = Arrangement.Top
                , horizontalAlignment = Alignment.Start
            ) {
                Title(title = title)
                Spacer(Modifier.height(16.dp))
                // The content is measured within at most 190 dp of height. This Box adds no
                // scrolling, so taller content has to handle that itself.
                Box(modifier = Modifier.fillMaxWidth().heightIn(max = 190.dp), contentAlignment = Alignment.TopStart){
                    content()
                }
                // The button row appears when onDismissText is set, or when both confirm text and
                // a confirm callback are given.
                if (onDismissText != null || (onConfirmText != null && onConfirm != null)) {
                    Spacer(Modifier.height(24.dp))
                    Buttons(
                        onConfirmText = onConfirmText,
                        onDismissText = onDismissText,
                        onConfirm = onConfirm ,
                        onDismiss = onDismiss)
                }
            }
        }
    }
}

/**
 * Title affiche le titre de la boîte de dialogue avec un style de police spécifique.
 *
 * @param title Le titre à afficher.
 */
@Composable
fun Title(title: String){
    Text(
        text = title,
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.W400,
        fontSize = 24.sp,
        lineHeight = 32.sp,
        letterSpacing = 0.sp
    )
}

/**
 * Buttons affiche les boutons de confirmation et d'annulation dans la boîte de dialogue.
 *
 * @param onConfirmText Le texte du bouton de confirmation.
 * @param onDismissText Le texte du bouton de rejet.
 * @param onConfirm Rappel exécuté lorsque le bouton de confirmation est cliqué.
 * @param onDismiss Rappel exécuté lorsque le bouton de rejet est cliqué.
 */
@Composable
fun Buttons(
    onConfirmText: String?,
    onDismissText: String?,
    onConfirm: (() -> Unit)?,
    onDismiss: () -> Unit
){
    // The row is fixed at 20 dp, matching the 20 sp line height of the button text, and both
    // buttons use zero content padding.
    Row(modifier = Modifier.height(20.dp).fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        if (onDismissText != null){
            TextButton(onClick = onDismiss, contentPadding = PaddingValues(0.dp)) {
                TextButtonStyle(text = onDismissText)
            }
        }

        // The confirm button needs both its text and its callback. Its leading 8 dp spacer comes
        // with it, so a lone dismiss button sits flush against the right edge.
        if (onConfirmText != null && onConfirm != null){
            Spacer(Modifier.width(8.dp))
            TextButton(onClick = onConfirm, contentPadding = PaddingValues(0.dp)) {
                TextButtonStyle(text = onConfirmText, fontWeight = FontWeight.SemiBold)
            }
        }

    }
}





/**
 * TextButtonStyle définit le style de texte pour les boutons d'action.
 *
 * @param text Le texte à afficher.
 * @param fontWeight Le poids de la police, par défaut à Medium.
 */
@Composable
fun TextButtonStyle(text: String, fontWeight: FontWeight? = FontWeight.Medium){
    // Passing null for fontWeight leaves the weight to the Text default instead of Medium.
    Text(text = text,
        fontFamily = FontFamily.Default,
        fontWeight = fontWeight,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.1.sp,
        textAlign = TextAlign.End)
}



/**
 * Exemple d'utilisation de InformationAlertDialog.
 */
@Preview
@Composable
fun PreviewInformationDialog(){
    // Dismissing sets show to false and removes the dialog. Confirm does nothing, so the dialog
    // stays open after it.
    var show by remember { mutableStateOf(true) }
    if (show){
        InformationAlertDialog(
            title = "Exemple de Titre",
            content = {
            },
            onDismissText = "Annuler",
            onConfirmText = "OK",
            onDismiss = { show = false},
            onConfirm = {
            }
        )
    }
}
