/*
 * Declares an argument-free destination for the debug screen, reachable by its fixed route.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.debug.DebugScreen

object DebugScreenDestination : DirectionDestination {
    operator fun invoke(): Direction = this

    override val baseRoute = "debug_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // The debug screen receives no navigation controller from the scope.
        DebugScreen()
    }
}
