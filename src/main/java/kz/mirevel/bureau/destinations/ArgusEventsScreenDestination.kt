/*
 * Declares the ArgusEventsScreen destination, which takes no arguments: its route equals the base
 * route, invoke returns the object itself, and Content shows ArgusEventsScreen with the scope's
 * navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable

import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

import kotlin.Unit

import kz.mirevel.bureau.screens.argus_events.ArgusEventsScreen

/**
 * ArgusEventsScreen
 */
object ArgusEventsScreenDestination : DirectionDestination {
    override val baseRoute: String = "argus_events_screen"
    override val route: String = baseRoute

    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        ArgusEventsScreen(navController)
    }
}
