/*
 * Declares a destination that carries one required string, eventId, in its route path. invoke
 * writes the serialized id into the {eventId} placeholder, and argsFrom reads it back from a
 * Bundle or a SavedStateHandle. Content passes the id to ArgusEventViewScreen together with a
 * recipient for Boolean results from EventAddCommentScreenDestination.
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
import com.ramcosta.composedestinations.scope.resultRecipient
import com.ramcosta.composedestinations.spec.Direction

import kz.mirevel.bureau.screens.argus_events.view.ArgusEventViewScreen

/**
 * ArgusEventViewScreen
 */
object ArgusEventViewScreenDestination : TypedDestination<ArgusEventViewScreenDestination.NavArgs> {
    data class NavArgs(
        val eventId: String
    )

    override val baseRoute: String = "argus_event_view_screen"
    override val route: String = "$baseRoute/{eventId}"

    override operator fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.eventId)

    /**
     * The id goes through DestinationsStringNavType.serializeValue, so reading it back must use
     * the same nav type under the same "eventId" name.
     */
    fun invoke(eventId: String): Direction =
        Direction("$baseRoute/${DestinationsStringNavType.serializeValue("eventId", eventId)}")

    /**
     * The argument name has to match the {eventId} placeholder in route, or the value will not be
     * found.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("eventId") {
                type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {

        val eventId = navArgs.eventId
        // The cast gives access to resultRecipient and throws if the scope is of another kind.
        with(this as DestinationScopeWithNoDependencies<*>) {
            val eventAddCommentScreenDestResultRecipient =
                resultRecipient<EventAddCommentScreenDestination, Boolean>()
            ArgusEventViewScreen(
                eventId,
                navController,
                eventAddCommentScreenDestResultRecipient
            )
        }
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        // A missing id fails at once with a RuntimeException instead of falling back to a default.
        val eventId =
            DestinationsStringNavType.safeGet(bundle, "eventId")
                ?: throw RuntimeException("'eventId' argument is mandatory, but was not present!")
        return NavArgs(eventId = eventId)
    }

    /**
     * Same required lookup as the Bundle version, here read from a SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        val eventId =
            DestinationsStringNavType.get(savedStateHandle, "eventId")
                ?: throw RuntimeException("'eventId' argument is mandatory, but was not present!")
        return NavArgs(eventId = eventId)
    }
}
