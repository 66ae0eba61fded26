/*
 * Hosts a Compose navigation UI inside an activity. The activity sets a resizing soft-input mode
 * and renders the composable under BuroTheme. The composable creates a nav controller and a
 * scaffold, and it starts a polling loop that drains SnackbarMessenger.messages into the
 * scaffold's snackbar host. Navigation starts at SplashScreenDestination in NavGraphs.root. The
 * same controller is provided through LocalMainNavController so that screens below can navigate
 * with it.
 */
package kz.mirevel.bureau

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.ramcosta.composedestinations.DestinationsNavHost
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.destinations.SplashScreenDestination
import kz.mirevel.bureau.ui.theme.BuroTheme
import org.slf4j.LoggerFactory

class DeepLinkActivity : ComponentActivity() {

    private val logger = LoggerFactory.getLogger(this::class.java.simpleName)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger.debug("onCreate $this, intent $intent")

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the scaffold content is
        // laid out above it.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        setContent {
            BuroTheme {
                DeepLinkComposable(this)
            }
        }
    }
}

@Composable
fun DeepLinkComposable(activity: DeepLinkActivity) {

    val navController = rememberNavController()

    val coroutineScope = rememberCoroutineScope()

    val scaffoldState = rememberScaffoldState()

    // The constant key starts this effect once when the composable enters composition, and
    // recomposition does not restart it.
    LaunchedEffect("snackbar_messenger") {
        // The loop runs in the remembered scope, so it is cancelled when DeepLinkComposable leaves
        // composition.
        coroutineScope.launch {
            // Polls the shared message queue and shows one snackbar at a time
            while (true) {
                val message = SnackbarMessenger.messages.firstOrNull()
                if (message != null) {
                    // Removing the message before showing it stops the next poll from picking up
                    // the same message again.
                    SnackbarMessenger.messages.remove(message)
                    when (message) {
                        is SnackbarMessenger.SnackbarMessage.Error -> {
                            // showSnackbar suspends until the snackbar is dismissed or times out,
                            // so messages appear one after another.
                            scaffoldState.snackbarHostState.showSnackbar(message.message)
                        }
                        is SnackbarMessenger.SnackbarMessage.Success -> {
                            scaffoldState.snackbarHostState.showSnackbar(message.message)
                        }
                    }
                }
                // When the queue is empty, the loop checks at most ten times a second instead of
                // spinning.
                delay(100)
            }
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
    ) {
        // Screens that leave to the login flow (More, the confirm-SMS screens) read the main
        // controller, as under MainComposable.
        CompositionLocalProvider(LocalMainNavController provides navController) {
            Surface {
                DestinationsNavHost(
                    navGraph = NavGraphs.root,
                    modifier = Modifier.padding(it),
                    startRoute = SplashScreenDestination,
                    navController = navController,
                    manualComposableCallsBuilder = {},
                )
            }
        }
    }
}
