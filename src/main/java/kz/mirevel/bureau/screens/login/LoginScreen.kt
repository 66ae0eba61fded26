/*
 * Builds the sign-in screen in Jetpack Compose: phone, password and server fields, links to
 * password recovery and registration, and a login button. ShowLogin keeps the field states and a
 * requestInProgress flag in remembered state. The button and the server field's Done key both call
 * one onLoginPressed handler. That handler asks LoginViewModel for the phone's registration state
 * on the chosen server, logs in, passes the auth data to UserInteractor, reloads the profile and
 * then opens the main screen. Settings supply the starting server and the recent servers offered
 * in a dropdown.
 */
package kz.mirevel.bureau.screens.login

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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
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
import kz.mirevel.bureau.destinations.MainScreenDestination
import kz.mirevel.bureau.destinations.RecoverPasswordScreenDestination
import kz.mirevel.bureau.destinations.RegistrationScreenDestination
import kz.mirevel.bureau.ext.launchWithCatching
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorPasswordField
import kz.mirevel.bureau.ui.components.InterceptorTextField
import kz.mirevel.bureau.ui.components.TextFieldState
import kz.mirevel.bureau.ui.theme.infoColor
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.BuildUtils
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel

/**
 * Entry point for the login destination. It fetches LoginViewModel from Koin and fills the whole
 * screen with ShowLogin.
 */
@Composable
fun LoginScreen(navController: NavController) {
    Box(Modifier.fillMaxSize()) {

        ShowLogin(koinViewModel<LoginViewModel>(), navController)


    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ShowLogin(viewModel: LoginViewModel, navigator: NavController) {
    // Resolved from Koin. It supplies both the saved server and the list of recent servers.
    val interactor: SettingsInteractor = get()
    val scaffoldState = rememberScaffoldState()
    // Non-release builds start with fixed sample phone and password values so testers can sign in
    // without typing. Release builds start empty. The validator only requires non-empty text.
    val phone = remember { TextFieldState(if (BuildUtils.isRelease()) "" else "77001234567", validator = { it.isNotEmpty() })}
    val password = remember { TextFieldState(if (BuildUtils.isRelease()) "" else "123456", validator = { it.isNotEmpty() })}
    val serverSetting = interactor.getSetting(Settings.SERVER).ifEmpty { "http://" }
    val server = remember {
        TextFieldState(serverSetting, validator = { it.isNotEmpty() })
    }
    val requestInProgress = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // The recent-server list is read once per composition and kept across recompositions. The !!
    // throws a NullPointerException during composition if the setting yields null.
    val lastServers: List<String> = remember {
        interactor.getSetting(Settings.LAST_SERVERS)
    }!!
    // The message is resolved during composition, so the callbacks below can report it without
    // needing a Context.
    val wrongPhoneOrPwd = LocalContext.current.getString(R.string.wrong_phone_or_password)
    val userInteractor: UserInteractor = get()

    // Login runs in stages: check the registration state, then log in, then reload the profile.
    // Each stage starts only after the previous one succeeds. Every branch that ends the flow
    // clears requestInProgress, so the progress bar never stays on. A tap while a stage runs
    // starts nothing.
    val onLoginPressed: () -> Unit = onLoginPressed@{
        // Guards against starting a second login chain while one is already running, for example
        // after a double tap or Done plus the button.
        if (requestInProgress.value) return@onLoginPressed
        requestInProgress.value = true
        // As used here, the value returned by block goes to onSuccess and a thrown error goes to
        // onError. That lets each stage report its own failure.
        coroutineScope.launchWithCatching(
            block = {
                return@launchWithCatching viewModel.checkState(phone.text, server.text)
            }, onSuccess = { state ->
                when (state) {
                    // An account that still needs SMS registration is rejected with the generic
                    // wrong-phone-or-password message, and no login request is sent.
                    RegistrationStateEnum.register_with_sms -> {
                        SnackbarMessenger.addError(wrongPhoneOrPwd)
                        requestInProgress.value = false
                    }

                    // A number that still has to set a password is handled the same way as the SMS
                    // case: same message, no login attempt.
                    RegistrationStateEnum.register_with_password -> {
                        SnackbarMessenger.addError(wrongPhoneOrPwd)
                        requestInProgress.value = false
                    }

                    // Only an already registered number goes on to the password login. The login
                    // request is launched as a new coroutine from inside the first one's success
                    // callback.
                    RegistrationStateEnum.is_registered -> {
                        coroutineScope.launchWithCatching(block = {
                            return@launchWithCatching viewModel.login(phone.text, password.text)
                        }, onSuccess = {
                            requestInProgress.value = false
                            userInteractor.onAuthDataReceived(it)
                            coroutineScope.launchWithCatching(block = {
                                return@launchWithCatching userInteractor.reloadUserProfile()
                            }, onSuccess = {
                                navigator.navigate(MainScreenDestination) {
                                    // popUpTo(0) clears the whole back stack, so Back from the
                                    // main screen does not return to login.
                                    this.popUpTo(0)
                                }
                            }, onError = {
                                navigator.navigate(MainScreenDestination) {
                                    // A failed profile reload still enters the main screen with
                                    // the same back-stack clearing. Only the login call itself can
                                    // keep the user on this screen.
                                    this.popUpTo(0)
                                }
                            })
                        }, onError = {
                            requestInProgress.value = false
                            SnackbarMessenger.addError(it.message ?: "")
                        })
                    }
                }
            }, onError = {
                requestInProgress.value = false
                SnackbarMessenger.addError(it.message ?: "")
            })
    }

    Scaffold(scaffoldState = scaffoldState) { padding ->
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Reading requestInProgress.value here makes the column recompose whenever the flag
            // flips. The bar then appears or disappears at the top.
            if (requestInProgress.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Image(
                painter = painterResource(R.drawable.ic_logo), contentDescription = null, modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 80.dp)
            )
            // One shared modifier gives the phone field, password field and server column the same
            // 32dp side margins and 28dp top gap.
            val modifier = Modifier
                .padding(start = 32.dp, top = 28.dp, end = 32.dp)
                .fillMaxWidth()
            // The mask only changes how the digits are displayed. The filter accepts a new value
            // only while its length stays within Constant.PHONE_NUM_COUNT, so the state holds raw
            // digits.
            val maskTransformation = MaskVisualTransformation(Constant.PHONE_MASK)

            InterceptorTextField(
                textState = phone,
                hint = stringResource(R.string.phone),
                modifier,
                ImeAction.Next,
                KeyboardOptions.Default.copy(keyboardType = KeyboardType.Phone),
                transformation = maskTransformation,
                filter = { it.length <= Constant.PHONE_NUM_COUNT })

            // ImeAction.Next moves focus on toward the server field, whose Done action submits.
            InterceptorPasswordField(
                textState = password,
                hint = stringResource(R.string.login_password),
                modifier,
                ImeAction.Next,
            )

            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Dropdown state is local to this column. textFieldSize starts at Size.Zero until
                // the first layout pass measures the field.
                var expanded by remember { mutableStateOf(false) }
                var textFieldSize by remember { mutableStateOf(Size.Zero) }

                // Tapping the box toggles the menu. Choosing an item or dismissing the menu closes
                // it.
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = {
                        expanded = !expanded
                    }
                ) {
                    // This plain OutlinedTextField edits server.text directly. Its Done key calls
                    // onLoginPressed even if the button is currently disabled.
                    OutlinedTextField(
                        value = server.text,
                        onValueChange = { server.text = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .onGloballyPositioned { coordinates ->
                                // the dropdown menu takes the width of the field
                                textFieldSize = coordinates.size.toSize()
                            },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { onLoginPressed() }),
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) }
                    )
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                        modifier = Modifier.width(with(LocalDensity.current) { textFieldSize.width.toDp() })
                    ) {
                        // Each saved server becomes one menu item. Picking an item overwrites the
                        // field text and closes the menu. An empty list opens a menu with no
                        // items.
                        lastServers.forEach { selectionOption ->
                            DropdownMenuItem(onClick = {
                                server.text = selectionOption
                                expanded = false
                            }) {
                                Text(text = selectionOption)
                            }
                        }
                    }
                }
            }

            Text(
                modifier = Modifier
                    .myClickable {
                        // Pushes the recovery screen on top, so Back returns here.
                        navigator.navigate(RecoverPasswordScreenDestination)
                    }
                    .padding(16.dp),
                text = stringResource(R.string.lost_password),
                fontSize = 16.sp,
                color = infoColor
            )
            // The weighted spacer takes the leftover height and pushes the button and registration
            // link to the bottom.
            Spacer(Modifier.weight(1f))

            // The label is uppercased from the string resource at composition time.
            InterceptorButton(
                text = stringResource(R.string.login_enter).uppercase(),
                onClick = onLoginPressed,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .padding(start = 24.dp, end = 24.dp, top = 32.dp, bottom = 0.dp),
                enabled = phone.isValid() && password.isValid()
            )
            Spacer(Modifier.height(32.dp))
            // The registration link is one clickable Text. Tapping anywhere in it, including the
            // padding, opens the registration screen.
            Text(
                modifier = Modifier
                    .myClickable {
                        navigator.navigate(RegistrationScreenDestination)
                    }
                    .padding(16.dp),
                text = buildAnnotatedString {
                    // The question uses the Text's secondaryText color. Only the space and the
                    // "register" word after it get infoColor.
                    append(stringResource(R.string.no_account_question))
                    withStyle(
                        style = SpanStyle(
                            color = infoColor
                        )
                    ) {
                        append(" ")
                        append(stringResource(R.string.register))
                    }
                },
                fontSize = 16.sp,
                color = secondaryText
            )
        }
    }
}
