/*
 * Binds the event comment screen to a route that carries one required id string, and lets that
 * screen send a Boolean result back. invoke builds the Direction, argsFrom restores the id from a
 * Bundle or SavedStateHandle, and Content passes navController, the id and a result navigator to
 * EventAddCommentScreen.
 */
package kz.mirevel.bureau.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.scope.DestinationScopeWithNoDependencies
import com.ramcosta.composedestinations.scope.resultBackNavigator
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.argus_events.comment.EventAddCommentScreen

object EventAddCommentScreenDestination : TypedDestination<EventAddCommentScreenDestination.NavArgs> {

	override val baseRoute = "event_add_comment_screen"

	/**
	 * The {id} placeholder must match the argument name and the key used by both argsFrom
	 * overloads.
	 */
	override val route = "$baseRoute/{id}"

	override val arguments: List<NamedNavArgument>
		get() = listOf(
			navArgument(
				name = "id",
				builder = {
					type = DestinationsStringNavType
				}
			)
		)

	override fun invoke(navArgs: NavArgs): Direction {
		return invoke(navArgs.id)
	}

	/**
	 * The id is serialized before it joins the route, so invoke("42") yields
	 * "event_add_comment_screen/42".
	 */
	operator fun invoke(id: String): Direction {
		return Direction("$baseRoute/${DestinationsStringNavType.serializeValue("id", id)}")
	}

	@Composable
	override fun DestinationScope<NavArgs>.Content() {
		val (id) = navArgs

		// The screen reports a Boolean result back to the previous destination
		@Suppress("UNCHECKED_CAST")
		val dependencies = this as DestinationScopeWithNoDependencies<NavArgs>

		// Content must run in a DestinationScopeWithNoDependencies for the unchecked cast above to
		// succeed, because the Boolean result navigator is built from that scope.
		EventAddCommentScreen(
			navController,
			id,
			dependencies.resultBackNavigator<Boolean>()
		)
	}

	override fun argsFrom(bundle: Bundle?): NavArgs {
		return NavArgs(
			id = DestinationsStringNavType.safeGet(bundle, "id")
				?: throw RuntimeException("'id' argument is mandatory, but was not present!")
		)
	}

	/**
	 * A missing id throws, because NavArgs has no default for it.
	 */
	override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
		return NavArgs(
			id = DestinationsStringNavType.get(savedStateHandle, "id")
				?: throw RuntimeException("'id' argument is mandatory, but was not present!")
		)
	}

	data class NavArgs(
		val id: String
	)
}
