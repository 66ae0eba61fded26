/*
 * Navigation destination for the events screen, with no arguments, so its route is just the base
 * route.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.events.EventsScreen

object EventsScreenDestination : DirectionDestination {

	override val baseRoute: String = "events_screen"

	override val route: String = baseRoute

	@Composable
	override fun DestinationScope<Unit>.Content() {
		EventsScreen(
			navController = navController
		)
	}

	/**
	 * Returns the object itself, which already serves as the Direction for this argument-free
	 * route.
	 */
	operator fun invoke(): Direction = this

}
