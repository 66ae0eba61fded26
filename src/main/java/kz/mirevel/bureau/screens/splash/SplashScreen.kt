/*
 * Shows the logo as a splash, asks for the notification permission on Android 13 and later, then
 * routes to the main or login screen. The first effect launches the permission request once. The
 * permission callback flips the answered flag, and the second effect, keyed on that flag, reruns
 * at that point. It then shows an error if the permission was denied, waits half a second and
 * navigates.
 */
package kz.mirevel.bureau.screens.splash

import android.Manifest
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.navigate
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.delay
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.destinations.DebugScreenDestination
import kz.mirevel.bureau.destinations.LoginScreenDestination
import kz.mirevel.bureau.destinations.MainScreenDestination
import org.koin.core.context.GlobalContext

@OptIn(ExperimentalPermissionsApi::class)
@RootNavGraph(start = true)
@Destination
@Composable
fun SplashScreen(navController: NavController) {

    // Looked up in the Koin global container once and kept across recompositions by remember, so
    // the lookup does not repeat on every redraw.
    val userInteractor = remember {
        GlobalContext.get().get<UserInteractor>()
    }

    val context = LocalContext.current
    // Rebuilt on each recomposition. From API 33 it holds just the notification permission, and
    // below that it stays empty.
    val permissions = ArrayList<String>()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        permissions.add(Manifest.permission.POST_NOTIFICATIONS)
    }
    // Set once the user has answered the request; below Android 13 there is nothing to ask.
    val answered = remember { mutableStateOf(permissions.isEmpty()) }
    // The callback runs when the system dialog returns, whether the user grants or denies, and it
    // flips answered.
    val permissionsState = rememberMultiplePermissionsState(permissions) { answered.value = true }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            painterResource(R.drawable.ic_logo),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center),
        )
    }

    // Keyed on Unit, so the request starts once when the screen enters composition and not again
    // on recomposition.
    LaunchedEffect(Unit) {
        permissionsState.launchMultiplePermissionRequest()
    }

    // Runs again once the user has answered. Below Android 13 the list is empty, so nothing is
    // asked and navigation goes ahead at once.
    LaunchedEffect(answered.value) {
        if (!answered.value) return@LaunchedEffect
        if (!permissionsState.allPermissionsGranted) {
            // A denial shows an error, and the app goes on without notifications.
            Toasty.error(context, "Need permission").show()
        }

        // Keeps the logo on screen for half a second after the answer before leaving.
        delay(500)

        val debug = false
        if (debug) {
            navController.navigate(DebugScreenDestination)
        } else {
            navController.navigate(if (userInteractor.isAuthorized()) MainScreenDestination() else LoginScreenDestination()) {
                // popUpTo(0) pops the back stack before navigating, so Back from the next screen
                // does not return to the splash.
                this.popUpTo(0)
            }
        }
    }
}
