/*
 * Describes navigation to the request list without arguments. The route is just the base route,
 * and Content renders RequestsScreen with the destination's navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.requests.RequestsScreen

object RequestsScreenDestination : DirectionDestination {

    /**
     * With no arguments to encode, the object itself serves as the Direction.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "requests_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        RequestsScreen(navController = navController)
    }
}
