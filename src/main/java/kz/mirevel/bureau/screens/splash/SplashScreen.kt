package kz.mirevel.bureau.screens.splash

import android.Manifest
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

    // Resolved once and kept across recompositions rather than looked up each time.
    val userInteractor = remember {
        GlobalContext.get().get<UserInteractor>()
    }

    val context = LocalContext.current
    val permissions = ArrayList<String>()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        permissions.add(Manifest.permission.POST_NOTIFICATIONS)
    }
    val permissionsState = rememberMultiplePermissionsState(permissions)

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

    // The Unit key makes the first request run once, not on every recomposition.
    LaunchedEffect(Unit) {
        permissionsState.launchMultiplePermissionRequest()
    }

    // Runs again whenever the grant state changes. Below Android 13 the list is empty, so nothing
    // is missing and navigation goes ahead at once.
    LaunchedEffect(permissionsState.allPermissionsGranted) {
        if (!permissionsState.allPermissionsGranted) {
            Toasty.error(context, "Need permission").show()
            // Navigation only proceeds once every permission is granted. A denial shows an error
            // and asks again.
            permissionsState.launchMultiplePermissionRequest()
            return@LaunchedEffect
        }

        // Keeps the logo on screen for at least half a second.
        delay(500)

        val debug = false
        if (debug) {
            navController.navigate(DebugScreenDestination)
        } else {
            navController.navigate(if (userInteractor.isAuthorized()) MainScreenDestination() else LoginScreenDestination()) {
                // Clears the back stack, so Back cannot return to the splash screen.
                this.popUpTo(0)
            }
        }
    }
}
