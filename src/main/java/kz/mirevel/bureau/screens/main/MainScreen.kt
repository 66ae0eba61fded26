/*
 * Main screen: a bottom navigation bar over a nested navigation host that has its own controller.
 * The Requests tab appears only while the SHOW_REQUESTS setting is true, and it carries a badge
 * with AppState's unread count. While the screen is composed, toasts from BottomMessager are
 * shown, and new activity intents are passed to the tabs controller as deep links.
 */
package kz.mirevel.bureau.screens.main

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.core.util.Consumer
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.rememberNavController
import com.ramcosta.composedestinations.DestinationsNavHost
import kz.mirevel.bureau.NavGraphs
import kz.mirevel.bureau.appCurrentDestinationAsState
import kz.mirevel.bureau.core.AppState
import kz.mirevel.bureau.core.interactor.FlowSettingsInteractor
import kz.mirevel.bureau.core.settings.Settings
import org.koin.androidx.compose.get

/**
 * The tabs of MainBottomScreen over their own navigation host, where the tab screens and all that
 * they open live. navController is the main one, which LocalMainNavController also provides.
 */
@Composable
fun MainScreen(navController: NavController) {
    val context = LocalContext.current
    val settingsInteractor: FlowSettingsInteractor = get()
    // This controller belongs to the tabs host, not to navController; tab switches and deep links
    // go through it.
    val tabsNavController = rememberNavController()
    // Starting from the stored value means the first frame already shows or hides Requests, and
    // later listener emissions update it.
    val showRequests = settingsInteractor.listener(Settings.SHOW_REQUESTS)
        .collectAsState(settingsInteractor.getSetting(Settings.SHOW_REQUESTS)).value
    val unreadCount = AppState.unreadRequestMessagesCount.value
    // Compared with each tab's route to decide which item is marked selected.
    val currentDestination = tabsNavController.appCurrentDestinationAsState().value
    // With showRequests false, only Requests is dropped and four tabs remain; otherwise all five
    // show in this order.
    val tabs = listOf(
        MainBottomScreen.ArgusEvents,
        MainBottomScreen.Events,
        MainBottomScreen.Requests,
        MainBottomScreen.Passes,
        MainBottomScreen.More
    ).filter { it != MainBottomScreen.Requests || showRequests }

    // The Unit key makes collection start once and stop only when MainScreen leaves composition.
    LaunchedEffect(Unit) {
        BottomMessager.toastMessage.collect { it.handle(context) }
    }

    // A tapped notification that reaches the running activity opens its screen here, where the
    // deep links are declared; the activity's first intent is taken by the host itself.
    DisposableEffect(context) {
        // When the context is not a ComponentActivity, no listener is registered and new intents
        // are not handled here.
        val activity = context as? ComponentActivity
        val listener = Consumer<Intent> { tabsNavController.handleDeepLink(it) }
        activity?.addOnNewIntentListener(listener)
        // Removing the listener on dispose, which also happens when context changes, means a
        // screen that has left composition no longer receives intents.
        onDispose { activity?.removeOnNewIntentListener(listener) }
    }

    Scaffold(
        bottomBar = {
            BottomNavigation(backgroundColor = MaterialTheme.colors.background) {
                tabs.forEach { tab ->
                    BottomNavigationItem(
                        selected = currentDestination == tab.route,
                        onClick = {
                            tabsNavController.navigate(tab.route.route) {
                                // Each tab switch pops back to the graph's start and saves the tab
                                // being left, and restoreState brings back the target tab's own
                                // stack.
                                popUpTo(tabsNavController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Reselecting the current tab does not push a second copy of it.
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = {
                            BadgedBox(badge = {
                                if (tab == MainBottomScreen.Requests && unreadCount > 0) {
                                    // The badge appears only on Requests and only when the count
                                    // is above zero.
                                    Badge { Text(unreadCount.toString()) }
                                }
                            }) {
                                // The icon has no description of its own, because the item's label
                                // shows the tab name.
                                Icon(painterResource(tab.iconRes), contentDescription = null)
                            }
                        },
                        label = { Text(stringResource(tab.resourceId)) }
                    )
                }
            }
        }
    ) { padding ->
        DestinationsNavHost(
            navGraph = NavGraphs.root,
            modifier = Modifier.padding(padding),
            startRoute = MainBottomScreen.ArgusEvents.route,
            navController = tabsNavController
        )
    }
}
