/*
 * Shows the password-recovery form and, on submit, asks the view model to request an SMS with the
 * entered phone number and password. The root composable gets the view model from Koin and
 * observes its LiveData view state, showing either a full-screen progress bar or the form.
 * Navigation arrives as a separate flow that a LaunchedEffect collects and hands to the
 * NavController. The form keeps both field states across recompositions and enables the continue
 * button only when both validators pass.
 */
package kz.mirevel.bureau.screens.login.recover

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ramcosta.composedestinations.navigation.navigate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.MaskVisualTransformation
import kz.mirevel.bureau.core.Constant
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorPasswordField
import kz.mirevel.bureau.ui.components.InterceptorProgressBar
import kz.mirevel.bureau.ui.components.InterceptorTextField
import kz.mirevel.bureau.ui.components.TextFieldState
import kz.mirevel.bureau.utils.BuildUtils
import org.koin.androidx.compose.koinViewModel

@Composable
fun RecoverPasswordScreen(navController: NavController){
    val model = koinViewModel<RecoverPasswordViewModel>()

    // Show is the starting value until the LiveData emits, so the form appears before any state is
    // published.
    val currentState by model.viewState.observeAsState(RecoverPasswordViewState.Show)

    // Because the key is a constant, the collection starts once when the screen enters
    // composition. launchIn(this) ties it to the effect's coroutine, so it is cancelled when the
    // screen leaves composition.
    LaunchedEffect("navigation") {
        model.navigationFlow.onEach {
            navController.navigate(it)
        }.launchIn(this)
    }

    androidx.compose.material.Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.recover_password_title)) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }) {
        // Loading replaces the whole form. Going back to Show rebuilds ShowRecover, and because
        // its field states use remember, any entered text is lost.
        when(currentState){
            RecoverPasswordViewState.Loading -> {
                InterceptorProgressBar(Modifier.fillMaxSize())
            }
            RecoverPasswordViewState.Show -> {
                ShowRecover(model,navController)
            }
        }

    }

}

@Composable
private fun ShowRecover(model: RecoverPasswordViewModel,navController: NavController) {
    // Non-release builds prefill test credentials
    val phoneNum = remember {
        // remember has no keys, so the state lasts across recompositions but not across a
        // configuration change or process recreation. The validator only rejects empty text.
        TextFieldState(if (BuildUtils.isRelease()) ""else"77000000000", { it.isNotEmpty() })
    }

    val  password = remember{
        TextFieldState(if (BuildUtils.isRelease()) ""else"PASSWORD_PLACEHOLDER", { it.isNotEmpty() })
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Sharing one modifier gives both fields the same 32dp side insets and a 28dp gap above
        // each.
        val fieldModifier = Modifier
            .padding(start = 32.dp, top = 28.dp, end = 32.dp)
            .fillMaxWidth()

        // The filter rejects any edit longer than Constant.PHONE_NUM_COUNT. The mask is passed as
        // a visual transformation, which changes what is displayed rather than the text later sent
        // to requestSms.
        InterceptorTextField(
            textState = phoneNum,
            hint = stringResource(id = R.string.phone),
            modifier = fieldModifier,
            imeAction = ImeAction.Next,
            options = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
            transformation = MaskVisualTransformation(Constant.PHONE_MASK),
            filter = { newText -> newText.length <= Constant.PHONE_NUM_COUNT },
        )

        val passwordHint = stringResource(id = R.string.login_password)

        InterceptorPasswordField(
            textState = password,
            hint = passwordHint,
            modifier = fieldModifier,
            imeAction = ImeAction.Next,
        )

        Spacer(modifier = Modifier.weight(1f))

        // Kotlin's uppercase() without arguments is locale-invariant, so the label does not follow
        // device-locale casing rules.
        val continueBtnText = stringResource(R.string.w_continue).uppercase()
        val continueBtnModifier = Modifier
            .fillMaxWidth()
            .height(88.dp)

        // enabled is computed during composition from both validators, so the button stays
        // disabled while either field is empty. onClick sends the current text of both fields.
        InterceptorButton(
            text = continueBtnText,
            onClick = {
               model.requestSms(phoneNum.text, password.text)
            },
            modifier = continueBtnModifier.padding(
                start = 24.dp,
                top = 16.dp,
                end = 24.dp,
                bottom = 16.dp
            ),
            enabled = phoneNum.isValid() && password.isValid()
        )

    }
}
