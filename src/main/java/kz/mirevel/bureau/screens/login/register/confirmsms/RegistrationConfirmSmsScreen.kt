/*
 * Shows the step where a user types the SMS code sent to their phone during registration, and
 * sends that code together with the phone to a view model obtained through Koin. The screen draws
 * a top bar, the phone number in international form, an OTP field and a register button that is
 * enabled only once the full code length is typed. It also listens to the view model's navigation
 * flow: the main screen is opened through the main nav controller with its back stack popped, and
 * any other direction goes to this screen's own nav controller. The typed code lives only in this
 * composable's remembered state.
 */
package kz.mirevel.bureau.screens.login.register.confirmsms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.navigate

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import kz.mirevel.bureau.LocalMainNavController
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.Constant
import kz.mirevel.bureau.destinations.MainScreenDestination
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.OtpTextField
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText

import org.koin.androidx.compose.koinViewModel

@Composable
@Destination
fun RegistrationConfirmSmsScreen(
    navController: NavController,
    phone: String,
) {
    // The view model is resolved from Koin and is the only place codes are checked; this screen
    // just forwards input and follows its navigation events.
    val viewModel: RegistrationConfirmSmsViewModel = koinViewModel()

    val mainNavController = LocalMainNavController.current
    // Collection runs in the effect's coroutine, so it stops when the screen leaves composition
    // and restarts only if the screen enters it again.
    LaunchedEffect("navigation") { // ключ убирает множественный вызов при recomposition-e
        with(viewModel) {
            navigationFlow
                .onEach { direction ->
                    if (direction::class == MainScreenDestination::class) {
                        // The main screen goes on the outer main nav controller, not the
                        // registration one, with popUpTo(0) popping that stack first.
                        mainNavController.navigate(MainScreenDestination) {
                            popUpTo(0)
                        }
                    } else {
                        navController.navigate(direction = direction)
                    }
                }
                .launchIn(this@LaunchedEffect)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(id = R.string.registration_title)) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background,
            )
        },
        content = { innerPadding ->
            var code by remember { mutableStateOf("") }
            val formattedPhone = remember {
                val phoneUtil = PhoneNumberUtil.getInstance()
                // Without a leading plus the number is read as a Kazakh one, so "7011234567"
                // parses with region KZ; if parsing throws, the raw phone string is shown
                // unchanged.
                return@remember try {
                    // The remember has no key, so this formatting runs once and is not redone if
                    // the phone argument changes while the content stays composed.
                    val phoneNumber = phoneUtil.parse(phone, "KZ")
                    phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                } catch (e: NumberParseException) {
                    phone
                }
            }
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(id = R.string.code_sent_message, formattedPhone),
                    color = primaryText,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    modifier = Modifier.padding(8.dp),
                    text = stringResource(id = R.string.enter_code_to_confirm_phone_number),
                    color = secondaryText,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )

                // The field's second callback argument is ignored; only the new text is kept in
                // state.
                OtpTextField(code = code, otpCount = Constant.OTP_CODE_LENGTH, onCodeChange = { value, _ -> code = value })

                // The spacer takes the column's free height, placing the button below the texts
                // and field.
                Spacer(modifier = Modifier.weight(1f))

                // The click sends the raw phone argument, not the formatted one, with the current
                // code; enabled stays false until the code has exactly OTP_CODE_LENGTH characters.
                InterceptorButton(
                    text = stringResource(id = R.string.register).uppercase(),
                    onClick = { viewModel.confirmSms(phone, code) },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(72.dp)
                            .padding(
                                start = 24.dp,
                                top = 16.dp,
                                end = 24.dp,
                                bottom = 0.dp,
                            ),
                    enabled = code.length == Constant.OTP_CODE_LENGTH,
                )
            }
        },
    )
}
