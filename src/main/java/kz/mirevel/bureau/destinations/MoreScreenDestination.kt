/*
 * Registers a navigation destination with a fixed route and no arguments, and renders MoreScreen
 * with the host's navController so it can navigate onward.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.more.MoreScreen

object MoreScreenDestination : DirectionDestination {
    /**
     * route without any nav args.
     */
    override val baseRoute = "more_screen"

    override val route = baseRoute

    /**
     * The object is itself a Direction, so it is returned unchanged.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        MoreScreen(
            navController = navController
        )
    }
}
