/*
 * Registers the passes list screen as a destination with no arguments, reachable by direct
 * navigation and by the buro deep link, and draws PassesScreen with the current navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import androidx.navigation.NavDeepLink
import androidx.navigation.navDeepLink
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.passes.PassesScreen

public object PassesScreenDestination : DirectionDestination {

    override val baseRoute: String = "passes_screen"

    override val route: String = "passes_screen"

    /** Invoke this to get a typed direction to this destination. */
    public operator fun invoke(): Direction = this

    override val deepLinks: List<NavDeepLink> = listOf(
        navDeepLink {
            uriPattern = "buro://deeplink/$baseRoute"
        },
    )

    @Composable
    override fun DestinationScope<Unit>.Content() {
        PassesScreen(navController = navController)
    }
}
