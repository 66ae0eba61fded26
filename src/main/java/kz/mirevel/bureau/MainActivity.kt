/*
 * Hosts the app's whole Compose UI in a single activity. onCreate sets the window to resize for
 * the keyboard and shows MainComposable inside the app theme. MainComposable owns the navigation
 * controller and the scaffold. It sends the user back to the splash screen on each logout event
 * and polls SnackbarMessenger's queue to show messages one by one. It hands the controller down
 * through LocalMainNavController and maps each destination to its screen in a NavHost that starts
 * at the splash route.
 */
package kz.mirevel.bureau

import android.content.Intent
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
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.navigate
import com.ramcosta.composedestinations.utils.composable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.interactor.Unauthorizer
import kz.mirevel.bureau.destinations.EnterOneTimeCodePasswordScreenDestination
import kz.mirevel.bureau.destinations.EnterPasswordScreenDestination
import kz.mirevel.bureau.destinations.LoginScreenDestination
import kz.mirevel.bureau.destinations.MainScreenDestination
import kz.mirevel.bureau.destinations.RecoverPasswordConfirmSmsScreenDestination
import kz.mirevel.bureau.destinations.RecoverPasswordScreenDestination
import kz.mirevel.bureau.destinations.RegistrationConfirmSmsScreenDestination
import kz.mirevel.bureau.destinations.RegistrationFinishScreenDestination
import kz.mirevel.bureau.destinations.RegistrationScreenDestination
import kz.mirevel.bureau.destinations.SplashScreenDestination
import kz.mirevel.bureau.screens.login.EnterPasswordScreen
import kz.mirevel.bureau.screens.login.LoginScreen
import kz.mirevel.bureau.screens.login.onetimecode.EnterOneTimeCodePasswordScreen
import kz.mirevel.bureau.screens.login.recover.RecoverPasswordScreen
import kz.mirevel.bureau.screens.login.recover.confirmsms.RecoverPasswordConfirmSmsScreen
import kz.mirevel.bureau.screens.login.register.RegistrationFinishScreen
import kz.mirevel.bureau.screens.login.register.RegistrationScreen
import kz.mirevel.bureau.screens.login.register.confirmsms.RegistrationConfirmSmsScreen
import kz.mirevel.bureau.screens.main.MainScreen
import kz.mirevel.bureau.screens.splash.SplashScreen
import kz.mirevel.bureau.ui.theme.BuroTheme
import org.koin.android.ext.android.inject
import org.slf4j.LoggerFactory

class MainActivity : ComponentActivity() {

    /**
     * Injected lazily by Koin on first access; MainComposable uses its logoutEvent to reset
     * navigation.
     */
    private val unauthorizer: Unauthorizer by inject()
    private val notificationInteractor: NotificationInteractor by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `let` keeps the receiver, so `this` is the activity and `it` is its launching intent;
        // both are logged at debug level.
        intent.let { logger.debug("onCreate $this, intent $it") }
        // Makes the window shrink when the soft keyboard opens, so text fields near the bottom
        // stay visible instead of being covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setContent {
            BuroTheme {
                // `this` here is the activity, because setContent's lambda has no receiver; the
                // activity is the lifecycle owner for the logout observer.
                MainComposable(unauthorizer, this)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This only logs the delivery; nothing in the shown code reads the new intent.
        logger.debug("onNewIntent from activity $this")
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy $this")
    }
}

/**
 * Static local whose default throws, so any read outside the provider in MainComposable fails fast
 * with this message; inside it, screens get the NavController without taking it as a parameter.
 */
val LocalMainNavController = staticCompositionLocalOf<NavController> { error("No dependency container provided!") }

/**
 * Top-level logger shared by the activity and MainComposable, named after the activity.
 */
val logger = LoggerFactory.getLogger("MainActivity")

/**
 * Marks this composable as the start of the root navigation graph for the Compose Destinations
 * library.
 */
@RootNavGraph(start = true)
@Composable
fun MainComposable(
    unauthorizer: Unauthorizer,
    activity: MainActivity
) {
    // Kept across recompositions; the logout observer, the composition local and the NavHost all
    // share this one controller.
    val navController = rememberNavController()
    val coroutineScope = rememberCoroutineScope()
    val state = rememberScaffoldState()

    // The constant key makes this run once while MainComposable stays in composition. The handler
    // is tied to the activity's lifecycle and can fire again on each later logout event.
    LaunchedEffect("unathorizer") {
        unauthorizer.logoutEvent.observe(activity) {
            navController.navigate(SplashScreenDestination) {
                // Single-top keeps a second splash entry from stacking when the splash screen is
                // already on top.
                this.launchSingleTop = true
            }
        }
    }

    LaunchedEffect("snackbar_messenger") {
        // The loop runs in the remembered scope, not the effect's own coroutine, which returns
        // right after launching; it lasts as long as that scope.
        coroutineScope.launch {
            // Poll the messenger queue and show queued messages one at a time
            while (true) {
                // Peeks at the head of the queue and then removes that same object before showing
                // it, so each message is taken once.
                val message = SnackbarMessenger.messages.firstOrNull()
                if (message != null) {
                    SnackbarMessenger.messages.remove(message)
                    when (message) {
                        is SnackbarMessenger.SnackbarMessage.Error -> {
                            // showSnackbar suspends until the snackbar goes away, so queued
                            // messages show in order, one at a time; both branches call it in the
                            // same way.
                            state.snackbarHostState.showSnackbar(message.message)
                        }
                        is SnackbarMessenger.SnackbarMessage.Success -> {
                            state.snackbarHostState.showSnackbar(message.message)
                        }
                    }
                }
                // Waits 100 ms after each pass, whether or not a message was found. Example: with
                // three messages queued, each starts at least 100 ms after the one before it is
                // dismissed.
                delay(100)
            }
        }
    }

    Scaffold(
        scaffoldState = state
    ) {
        // Provides the controller to every screen below, so a screen can read
        // LocalMainNavController.
        CompositionLocalProvider(
            LocalMainNavController provides navController
        ) {
            Surface {
                NavHost(
                    navController = navController,
                    startDestination = SplashScreenDestination.route,
                    modifier = Modifier.padding(it)
                ) {
                    // Registers each destination's route; inside the lambda, navArgs holds that
                    // destination's typed arguments.
                    composable(SplashScreenDestination) {
                        SplashScreen(navController)
                    }

                    composable(LoginScreenDestination) {
                        LoginScreen(navController)
                    }

                    composable(RegistrationScreenDestination) {
                        RegistrationScreen(navController)
                    }

                    composable(MainScreenDestination) {
                        MainScreen(navController)
                    }

                    composable(RegistrationFinishScreenDestination) {
                        // Gets the phone and the id from the typed arguments of the
                        // registration-finish destination.
                        RegistrationFinishScreen(navController, navArgs.phone, navArgs.id)
                    }

                    composable(RecoverPasswordScreenDestination) {
                        RecoverPasswordScreen(navController)
                    }

                    composable(EnterPasswordScreenDestination) {
                        EnterPasswordScreen(navController, navArgs.phone)
                    }

                    composable(RegistrationConfirmSmsScreenDestination) {
                        RegistrationConfirmSmsScreen(navController, navArgs.phone)
                    }

                    composable(EnterOneTimeCodePasswordScreenDestination) {
                        EnterOneTimeCodePasswordScreen(navController, navArgs.phone)
                    }

                    composable(RecoverPasswordConfirmSmsScreenDestination) {
                        // The recovery SMS screen gets both the phone and the password from its
                        // navigation arguments.
                        RecoverPasswordConfirmSmsScreen(navController, navArgs.phone, navArgs.password)
                    }
                }
            }
        }
    }
}
