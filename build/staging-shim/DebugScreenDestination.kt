// STAGING ONLY: the real destinations/DebugScreenDestination.kt, less its call of
// screens.debug.DebugScreen, which is not in the staged build yet. The splash screen names it.
// It goes with the staged list, once DebugScreen compiles.
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object DebugScreenDestination : DirectionDestination {
    operator fun invoke(): Direction = this

    override val baseRoute = "debug_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
    }
}
