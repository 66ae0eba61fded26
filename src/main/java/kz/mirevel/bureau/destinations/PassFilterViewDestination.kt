/*
 * Binds a fixed route with no arguments to PassFilterView and hands it the navController, so the
 * filter screen can navigate back or onward.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.passes.filter.PassFilterView

object PassFilterViewDestination : DirectionDestination {
    /**
     * route without any nav args.
     */
    override val baseRoute = "pass_filter_view"

    override val route = baseRoute

    /**
     * A destination without arguments is its own Direction, so this returns the object itself.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        PassFilterView(
            navController = navController
        )
    }
}
