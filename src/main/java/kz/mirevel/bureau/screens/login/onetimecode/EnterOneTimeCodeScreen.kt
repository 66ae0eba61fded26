/*
 * Shows a password-entry screen for the phone number it receives and sends the phone and password
 * through the view model. A remembered in-progress flag is shared by the submit handler, the
 * progress bar and the button's enabled state. While a request runs, the button stays disabled, so
 * a second submit cannot start. On success the screen navigates to the registration-finish
 * destination with the phone and the returned id. On failure it posts a snackbar error.
 */
package kz.mirevel.bureau.screens.login.onetimecode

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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import kz.mirevel.bureau.destinations.RegistrationFinishScreenDestination
import kz.mirevel.bureau.ext.launchWithCatching
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorPasswordField
import kz.mirevel.bureau.ui.components.TextFieldState
import kz.mirevel.bureau.utils.BuildUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext

@Destination
@Composable
fun EnterOneTimeCodePasswordScreen(
    navController: NavController,
    phone: String
) {
    val scaffoldState = rememberScaffoldState()
    // koinViewModel is scoped to the current ViewModelStoreOwner, so the same instance is returned
    // across recompositions.
    val viewModel = koinViewModel<EnterOneTimeCodeViewModel>()
    // Coroutines launched from onSubmit belong to this composition and are cancelled when the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    val userInteractor =
        remember { GlobalContext.get().get<UserInteractor>() }
    // Set to true before each request and back to false in both onSuccess and onError, so the
    // button enables again once a request ends either way.
    val requestInProgress = remember { mutableStateOf(false) }
    // Release builds start with an empty field and other builds start pre-filled. The validator
    // only requires non-empty text, so typing one character is enough to make isValid() true.
    val password = remember {
        TextFieldState(
            if (BuildUtils.isRelease()) "" else "123456",
            validator = { it.isNotEmpty() }
        )
    }
    Scaffold(
        scaffoldState = scaffoldState,
        content = { paddingValues ->
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Drawn above the logo only while a login request is running.
                if (requestInProgress.value) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                // The flag is raised before the coroutine launches, so the next recomposition
                // disables the button. The password text is read when the block runs. Whatever
                // value the block returns reaches onSuccess, which reads its id for navigation.
                val onSubmit = {
                    requestInProgress.value = true
                    scope.launchWithCatching(
                        block = {
                            viewModel.login(
                                phone = phone,
                                password = password.text
                            )
                        },
                        onSuccess = {
                            requestInProgress.value = false
                            navController.navigate(
                                RegistrationFinishScreenDestination(
                                    phone = phone,
                                    id = it.id
                                )
                            )
                        },
                        onError = {
                            SnackbarMessenger.addError(it.message.orEmpty())
                            requestInProgress.value = false
                        }
                    )
                }
                Image(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 80.dp),
                    painter = painterResource(id = R.drawable.ic_logo),
                    contentDescription = null
                )
                InterceptorPasswordField(
                    modifier = Modifier
                        .padding(start = 32.dp, end = 32.dp, top = 28.dp)
                        .fillMaxWidth(),
                    textState = password,
                    hint = stringResource(R.string.login_password),
                    imeAction = ImeAction.Next
                )

                // Takes up all leftover height in the column, which pushes the button and the
                // bottom spacer to the lower edge.
                Spacer(modifier = Modifier.weight(1f))

                // Disabled while a request is running or while the password field is empty.
                InterceptorButton(
                    text = stringResource(R.string.login_enter).uppercase(),
                    onClick = onSubmit,
                    enabled = !requestInProgress.value && password.isValid(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(88.dp)
                        .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 0.dp)
                )
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    )
}
