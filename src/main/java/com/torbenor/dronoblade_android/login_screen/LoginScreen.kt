/*
 * Builds a Compose login screen whose inputs go to a view model and whose state comes back from
 * it. LoginScreen gets a LoginVM and keeps its navigation callback current. It passes the view
 * model's loading flag, error and login function down to LoginContent, which wraps LoginUI in a
 * Scaffold with a top bar. LoginUI holds the typed email and password in its own remembered state
 * and hands them to the login function only when the button is pressed. The preview renders
 * LoginContent with fixed values and no view model.
 */
package com.torbenor.dronoblade_android.login_screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.ui_common.PromptField

@Composable
fun LoginScreen(navigateToNextScreen: (Int) -> Unit){
    // viewModel() returns the existing instance when one is kept, so the factory is used only on
    // first creation; a kept instance is handed the current navigateToNextScreen here.
    val vm: LoginVM = viewModel(factory = LoginVM.Factory(navigateToNextScreen))
    vm.navigationCallback = navigateToNextScreen
    // Passing vm::login as a plain function means the composables below never hold the view model
    // itself.
    LoginContent(vm.isLoading, vm.error, vm::login)
}

/**
 * Takes only plain values and a lambda, so it can be rendered with stub arguments, as the preview
 * does.
 */
@Composable
fun LoginContent(
    isLoading: Boolean, error: Exception?, login: (String, String) -> Unit
){
    Scaffold(topBar = { TopAppBar(title = { Text("Login") }) }, content = { padding ->
        LoginUI(padding, isLoading, error,login)
    })
}
@Composable
fun LoginUI(
    padding: PaddingValues,
    isLoading: Boolean,
    error: Exception?,
    login: (String, String) -> Unit
){
    // remember keeps the typed text across recompositions, but not across configuration changes,
    // because rememberSaveable is not used here.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    Column(modifier = Modifier
        .padding(padding)
        .padding(top = 20.dp)
        .fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally){
        Text(text = "Login", style = MaterialTheme.typography.h3, modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 2.dp), textAlign = TextAlign.Center)

        // Fixed-height slot so the error message does not shift the fields below
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier
            .height(20.dp)
        ) {
            // The message fades in or out as error switches between null and non-null. An error
            // whose message is null shows an empty line inside the slot.
            AnimatedVisibility(visible = error != null) {
                Text(error?.message ?: "", color = Color.Red)
            }
        }
        PromptField(
            email,
            "Email",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            onValueChange = {email = it},
        )
        Spacer(Modifier.height(10.dp))
        PromptField(
            password,
            "Password",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            visualTransformation = PasswordVisualTransformation(),
            onValueChange = {password = it}
        )
        Spacer(Modifier.height(10.dp))
        // Disabling the button while isLoading is true blocks repeated login calls. The disabled
        // colours match the enabled ones, so the button looks the same, and only the spinner below
        // signals that a login is running.
        Button(
            onClick = { login(email,password) },
            enabled = !isLoading,
            colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary,
            disabledBackgroundColor = MaterialTheme.colors.primary,
            disabledContentColor = MaterialTheme.colors.onPrimary
        )) {
            Text("Sign in")
        }
        Spacer(Modifier.height(10.dp))
        // The spinner is added only while loading, so the column grows by its height at that
        // point.
        if(isLoading) {
            CircularProgressIndicator(modifier = Modifier.width(30.dp))
        }
    }
}

@AppPreviewHorizontal
@Composable
fun Login_Preview(){
    // Empty login lambda and null error show the idle state of the form.
    DronobladeTheme {
        LoginContent(isLoading = false, error = null, login = { _, _ -> })
    }
}
