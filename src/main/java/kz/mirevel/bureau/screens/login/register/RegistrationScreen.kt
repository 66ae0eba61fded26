/*
 * Shows the registration form, which collects a phone number and a server address, asks the view
 * model which registration state that number is in, and navigates to the next screen for that
 * state. RegistrationScreen only places ShowRegistration in a full-size box and gets the view
 * model from Koin. ShowRegistration keeps the field states, a progress flag and a coroutine scope
 * across recompositions. The submit button and the Done key on the server field run the same
 * onSubmit lambda, so both share one in-progress guard. The server field can be filled from a
 * dropdown of stored servers, and the bottom link pops the back stack.
 */
package kz.mirevel.bureau.screens.login.register

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import androidx.navigation.NavController
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.MaskVisualTransformation
import kz.mirevel.bureau.core.Constant
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.RegistrationStateEnum
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.destinations.EnterOneTimeCodePasswordScreenDestination
import kz.mirevel.bureau.destinations.EnterPasswordScreenDestination
import kz.mirevel.bureau.destinations.RegistrationConfirmSmsScreenDestination
import kz.mirevel.bureau.ext.launchWithCatching
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorTextField
import kz.mirevel.bureau.ui.components.TextFieldState
import kz.mirevel.bureau.ui.theme.infoColor
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.BuildUtils
import org.koin.androidx.compose.get
import org.koin.androidx.compose.getViewModel

@Composable
fun RegistrationScreen(
    navController: NavController
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // getViewModel resolves RegistrationViewModel through Koin at this call site, so
        // ShowRegistration takes it as a plain parameter and can be called with any instance.
        ShowRegistration(getViewModel(), navController)
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ShowRegistration(vm: RegistrationViewModel, navController: NavController) {
    // The progress flag is read by the progress bar and by the onSubmit guard; remember keeps it
    // across recompositions but not across a configuration change.
    val requestInProgress = remember { mutableStateOf(false) }
    val settingsInteractor : SettingsInteractor = get()
    val userInteractor : UserInteractor = get()
    // Read once because remember has no keys, so a change to the stored list is not seen while
    // this screen stays composed. The !! throws during composition if getSetting returns null, so
    // the setting must exist before this screen is shown.
    val lastServers = remember { settingsInteractor.getSetting(Settings.LAST_SERVERS) }!!
    val coroutineScope = rememberCoroutineScope()
    // The validator accepts any non-empty text, so a single digit already makes the phone valid
    // and enables the button; the digit count is capped by the field filter, not checked here.
    val phone = remember {
        // Debug builds start with a prefilled test number
        TextFieldState(if(BuildUtils.isRelease()) "" else "77000000000", { it.length > 0 })
    }
    val serverSetting = settingsInteractor.getSetting(Settings.SERVER).ifEmpty { "http://" }
    val server = remember {
        // Since the start text is never empty, this field starts valid; the button's enabled state
        // looks only at the phone field.
        TextFieldState(serverSetting, { it.length > 0 })
    }
    Scaffold(scaffoldState = rememberScaffoldState()) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
                   ) {

            // After a successful check the flag stays set, so the bar keeps showing until
            // navigation removes the screen.
            if (requestInProgress.value) {
                LinearProgressIndicator(
                    Modifier.fillMaxWidth()
                )
            }

            // Sets the progress flag and starts the state check; a tap while it is set starts
            // nothing. The flag is cleared only on failure; on every success path the screen
            // navigates away and the flag stays set.
            val onSubmit: () -> Unit = onSubmit@{
                // The guard covers both triggers: the button and the Done key of the server field
                // both call this lambda.
                if (requestInProgress.value) return@onSubmit
                requestInProgress.value = true
                // The value returned by checkState reaches onSuccess as it, and the when below
                // picks the next screen from that value.
                coroutineScope.launchWithCatching(
                    block = {
                        vm.checkState(phone.text, server.text)
                           },
                    onSuccess = {
                        when (it) {
                            RegistrationStateEnum.register_with_sms -> {
                                // The SMS branch asks for a code before navigating to the screen
                                // where the user enters it. The progress bar keeps showing until
                                // that request ends.
                                coroutineScope.launchWithCatching(block = {
                                    vm.requestRegisterSmsCode(phone.text)
                                }, onSuccess = {
                                    navController.navigate(
                                        RegistrationConfirmSmsScreenDestination(phone.text)
                                    )
                                }, onError = {
                                    requestInProgress.value = false
                                    SnackbarMessenger.addError(it.message ?: "")
                                })
                            }
                            // No extra request is made here; the phone text is passed straight to
                            // the one-time-code screen as its argument.
                            RegistrationStateEnum.register_with_password -> {
                                navController.navigate(
                                    EnterOneTimeCodePasswordScreenDestination(phone.text)
                                )
                            }
                            // An already registered number goes to the password entry screen with
                            // the same phone text.
                            RegistrationStateEnum.is_registered -> {
                                navController.navigate(
                                    EnterPasswordScreenDestination(phone.text)
                                )
                            }
                        }
                    }, onError = {
                        requestInProgress.value = false
                        SnackbarMessenger.addError(it.message ?: "")
                    }
                )
            }

            // contentDescription is null, so accessibility services skip the logo as decoration.
            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 80.dp)
            )
            // The field keeps the raw digits; the mask only changes how they are shown. The
            // pattern has eleven '#' positions, the same count as the digits of the debug number.
            // `filter` caps the raw text at `PHONE_NUM_COUNT`.
            InterceptorTextField(
                textState = phone,
                modifier = Modifier
                    .padding(start = 32.dp, top = 28.dp, end = 32.dp)
                    .fillMaxWidth(),
                options = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                imeAction = ImeAction.Next,
                hint = stringResource(id = R.string.phone),
                transformation = MaskVisualTransformation(Constant.PHONE_MASK),
                filter = { it.length <= Constant.PHONE_NUM_COUNT }
            )
            // Wraps the dropdown box so the server field gets the same side and top padding as the
            // phone field.
            Column(
                modifier = Modifier
                    .padding(start = 32.dp, top = 28.dp, end = 32.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
            ) {
                // ExposedDropdownMenuBox flips this flag on each tap of its anchor; it is also
                // cleared on dismiss and when an item is picked.
                var expanded by remember { mutableStateOf(false) }
                // Stays Size.Zero until the field is first laid out, so until then the menu width
                // works out to 0 dp.
                var textFieldSize by remember { mutableStateOf(Size.Zero) }
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = {
                        expanded = !expanded
                    }
                ) {
                    // onDone runs onSubmit, so pressing Done on the keyboard submits the form just
                    // as the button does.
                    InterceptorTextField(
                        textState = server,
                        modifier = Modifier
                            .fillMaxWidth()
                            .onGloballyPositioned { coordinates ->
                                // The dropdown takes the width of the field
                                textFieldSize = coordinates.size.toSize()
                            },
                        options = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Uri),
                        imeAction = ImeAction.Done,
                        hint = stringResource(id = R.string.server),
                        onDone = onSubmit
                    )
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                        modifier = Modifier.width(with(LocalDensity.current) { textFieldSize.width.toDp() })
                    ) {
                        // Each stored server becomes one item, and an empty list gives an empty
                        // menu. Picking an item only replaces the field text and closes the menu;
                        // it does not submit.
                        lastServers.forEach { selectionOption ->
                            DropdownMenuItem(
                                onClick = {
                                    server.text = selectionOption
                                    expanded = false
                                }
                            ) {
                                Text(selectionOption)
                            }
                        }
                    }
                }
            }
            // The weighted spacer takes all leftover height, pushing the button and the link to
            // the bottom of the column.
            Spacer(Modifier.weight(1f))
            // The button is enabled only by phone validity. Because padding comes after height,
            // the 88 dp height includes the 32 dp top padding, leaving 56 dp for the button
            // itself. Kotlin's uppercase() is locale-invariant, so the label does not change case
            // rules with the device language.
            InterceptorButton(
                text = stringResource(id = R.string.register).uppercase(),
                onClick = onSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .padding(start = 24.dp, top = 32.dp, end = 24.dp),
                enabled = phone.isValid()
            )
            // The question is plain text. The leading space and the login word sit inside the
            // infoColor span, so only that part is tinted.
            val annotatedString = buildAnnotatedString {
                append(stringResource(id = R.string.have_an_account_question))
                withStyle(style = SpanStyle(color = infoColor)) {
                    append(" ")
                    append(stringResource(id = R.string.login_enter))
                }
            }
            // The whole text is clickable, not only the tinted part, and a tap returns to whatever
            // destination lies below this one on the back stack.
            Text(
                text = annotatedString,
                modifier = Modifier
                    .myClickable {
                        navController.popBackStack()
                    }
                    .padding(16.dp),
                color = secondaryText, fontSize = 16.sp
            )
        }
    }

}
