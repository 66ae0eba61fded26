/*
 * Navigation destination for the event view screen, whose route carries one AllPassEvent as its
 * {event} path segment. The invoke operator encodes the event into that segment with
 * allPassEventNavType. Both argsFrom overloads read it back, one from a Bundle and one from a
 * SavedStateHandle, and Content passes it to EventViewScreen.
 */
package kz.mirevel.bureau.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.core.network.model.AllPassEvent
import kz.mirevel.bureau.navtype.allPassEventNavType
import kz.mirevel.bureau.screens.events.view.EventViewScreen

object EventViewScreenDestination : TypedDestination<EventViewScreenDestination.NavArgs> {

	override val baseRoute: String = "event_view_screen"

	override val arguments: List<NamedNavArgument>
		get() = listOf(
			navArgument(name = "event") {
				type = allPassEventNavType
			}
		)

	/**
	 * The {event} placeholder must match the argument name declared in arguments and the key read
	 * in both argsFrom overloads.
	 */
	override val route: String = "${baseRoute}/{event}"

	override fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.event)

	/**
	 * When the nav type yields null for "event", both overloads throw instead of returning a
	 * NavArgs.
	 */
	override fun argsFrom(bundle: Bundle?): NavArgs {
		return NavArgs(
			event = allPassEventNavType.safeGet(bundle, "event")
				?: throw RuntimeException("'event' argument is mandatory, but was not present!")
		)
	}

	override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
		return NavArgs(
			event = allPassEventNavType.get(savedStateHandle, "event")
				?: throw RuntimeException("'event' argument is mandatory, but was not present!")
		)
	}

	@Composable
	override fun DestinationScope<NavArgs>.Content() {
		EventViewScreen(
			event = navArgs.event,
			navController = navController
		)
	}

	data class NavArgs(
		val event: AllPassEvent
	)

	/**
	 * Builds the concrete route, for example "event_view_screen/" followed by the serialized
	 * event.
	 */
	operator fun invoke(event: AllPassEvent): Direction {
		return Direction("${baseRoute}/${allPassEventNavType.serializeValue(event)}")
	}

}
