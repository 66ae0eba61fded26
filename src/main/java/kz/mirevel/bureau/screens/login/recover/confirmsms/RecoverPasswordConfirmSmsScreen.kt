/*
 * Shows the password-recovery step where the user types the SMS code sent to their phone and
 * submits it together with the new password. The view model comes from Koin and receives the
 * phone, typed code and password when the button is pressed. The screen then reacts to
 * destinations the view model emits on its navigation flow. The main screen destination goes to
 * the outer navigation controller with the back stack cleared, and any other destination goes to
 * the local controller. The typed code lives in Compose state and decides whether the submit
 * button is enabled.
 */
package kz.mirevel.bureau.screens.login.recover.confirmsms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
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
fun RecoverPasswordConfirmSmsScreen(
    navController: NavController,
    phone: String,
    password: String
) {
    val viewModel: RecoverPasswordConfirmSmsViewModel = koinViewModel()
    val mainNavController = LocalMainNavController.current
    // The constant key starts the collector once when the screen enters composition, and
    // recompositions do not restart it. Because launchIn uses the effect's scope, collection is
    // cancelled when the screen leaves composition.
    LaunchedEffect("navigation") {
        viewModel.navigationFlow.onEach {
            // The main screen lives in the outer graph and replaces the whole back stack
            if (it::class == MainScreenDestination::class) mainNavController.navigate(
                MainScreenDestination,
                { popUpTo(0) })
            else navController.navigate(it)
        }.launchIn(this)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }

    ) {
        // Kept with remember rather than rememberSaveable, so the typed code survives
        // recomposition but is lost on a configuration change. It starts empty, so the button
        // starts disabled.
        var smsCode by remember { mutableStateOf("") }
        // Worked out once and reused across recompositions. The phone is parsed with KZ as the
        // default region, so a number without a leading country code is read as a Kazakh number.
        // If parsing throws NumberParseException, the raw phone string is shown unchanged.
        val formatted = remember {
            PhoneNumberUtil.getInstance().let { phoneUtil ->
                try {
                    val phoneNumber = phoneUtil.parse(phone, "KZ");
                    phoneUtil.format(phoneNumber, INTERNATIONAL)
                } catch (e: NumberParseException) {
                    phone
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(16.dp)
        ) {
            Text(
                text = stringResource(R.string.code_sent_message, formatted),
                color = primaryText,
                fontSize = 20.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(id = R.string.enter_code_to_confirm_phone_number),
                color = secondaryText,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(8.dp)
            )

            // Each change replaces smsCode with the field's whole current value, and the second
            // callback argument is ignored.
            OtpTextField(Modifier, smsCode, Constant.OTP_CODE_LENGTH) { code, _ ->
                smsCode = code
            }
            // Takes up the free vertical space in the column, which pushes the button below it to
            // the bottom.
            Spacer(modifier = Modifier.weight(1f))

            // Enabled only when exactly Constant.OTP_CODE_LENGTH characters have been entered, so
            // confirmSms always gets a full-length code. Its return value is not used here, and
            // any navigation that follows arrives through navigationFlow.
            InterceptorButton(
                onClick = {
                    viewModel.confirmSms(phone, smsCode, password)
                },
                text = stringResource(id = R.string.edit_password).uppercase(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 0.dp),
                enabled = smsCode.length == Constant.OTP_CODE_LENGTH
            )
        }
    }


}
