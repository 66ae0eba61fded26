/*
 * Shows the password step of phone login, where the phone number arrives as a navigation argument
 * and the typed password is sent to the view model's login. On success, the returned auth data is
 * handed to UserInteractor, a profile reload is started and the app navigates to the main screen.
 * On failure, the error text is shown as a snackbar. One remembered flag, requestInProgress,
 * covers the period between the tap and either outcome: it shows the progress bar and feeds the
 * button's enabled state.
 */
package kz.mirevel.bureau.screens.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.destinations.MainScreenDestination
import kz.mirevel.bureau.ext.launchWithCatching
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorPasswordField
import kz.mirevel.bureau.ui.components.TextFieldState
import kz.mirevel.bureau.utils.BuildUtils
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel

@Destination
@Composable
fun EnterPasswordScreen(
    navController: NavController,
    phone: String
) {
    val scaffoldState = rememberScaffoldState()

    val viewModel: EnterPasswordViewModel = koinViewModel()
    val scope = rememberCoroutineScope()
    val userInteractor: UserInteractor = get()
    // The flag is set true before the request and reset on both success and error, so it cannot
    // stay stuck after a failed login.
    val (requestInProgress, setInProgress) = remember { mutableStateOf(false) }
    // Non-release builds start with a prefilled test password
    val password = remember { TextFieldState(if (BuildUtils.isRelease()) "" else "123456", validator = { it.isNotEmpty() }) }

    // The login call runs in the composition's coroutine scope, so leaving the screen cancels a
    // pending request along with the scope.
    val onSubmit = {
        setInProgress(true)
        scope.launchWithCatching(
            block = { viewModel.login(phone, password.text) },
            onSuccess = {
                setInProgress(false)
                userInteractor.onAuthDataReceived(it)
                userInteractor.reloadUserProfileAsync()
                navController.navigate(MainScreenDestination) {
                    // Popping up to 0 clears the back stack, so pressing Back on the main screen
                    // does not return to the login steps.
                    popUpTo(0)
                }
            },
            onError = {
                SnackbarMessenger.addError(it.message ?: "")
                setInProgress(false)
            })
    }

    Scaffold(scaffoldState = scaffoldState) {
        Column(
            Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (requestInProgress) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }

            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 80.dp),
                contentDescription = null
            )

            InterceptorPasswordField(
                password,
                stringResource(R.string.login_password),
                modifier = Modifier
                    .padding(
                        start = 32.dp,
                        end = 32.dp,
                        top = 28.dp,
                    )
                    .fillMaxWidth(),
                ImeAction.Next
            )

            // The weighted spacer takes all leftover height, which pushes the submit button and
            // the bottom spacer to the foot of the column.
            Spacer(modifier = Modifier.weight(1f))

            // The validator rejects empty text, so the button stays disabled until at least one
            // character is typed and also while a request runs, which blocks double submission.
            val enabled = requestInProgress.not() && password.isValid()
            InterceptorButton(
                stringResource(id = R.string.login_enter).uppercase(),
                onSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .padding(
                        start = 24.dp,
                        end = 24.dp,
                        top = 32.dp,
                        bottom = 0.dp
                    ),
                enabled
            )

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}
