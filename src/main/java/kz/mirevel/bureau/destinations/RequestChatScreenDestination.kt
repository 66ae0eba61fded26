/*
 * Describes navigation to the chat screen for a single request. The string overload of invoke
 * writes a concrete route from the id, and route, arguments and the deep link all declare the same
 * requestId placeholder. When the screen opens, argsFrom reads that argument back from a Bundle or
 * a SavedStateHandle and throws if it is absent. Content then destructures NavArgs and passes the
 * id to RequestChatScreen.
 */
package kz.mirevel.bureau.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavDeepLink
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.requests.chat.RequestChatScreen

object RequestChatScreenDestination : TypedDestination<RequestChatScreenDestination.NavArgs> {

    /**
     * Unpacks the args holder and delegates to the string overload, so both entry points build the
     * same route.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(requestId)
    }

    operator fun invoke(
        requestId: String,
    ): Direction {
        // A plain id such as 42 gives request_chat_screen/42, which matches the {requestId}
        // template in route.
        return Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("requestId", requestId)}"
        )
    }

    override val baseRoute = "request_chat_screen"

    override val route = "$baseRoute/{requestId}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("requestId") {
                type = DestinationsStringNavType
            }
        )

    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink {
                // Uses the same requestId placeholder as route and arguments, so an external link
                // fills the same argument that argsFrom reads.
                uriPattern = "buro://deeplink/$baseRoute/{requestId}"
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val (requestId) = navArgs
        RequestChatScreen(
            navController = navController,
            requestId = requestId
        )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            requestId = DestinationsStringNavType.safeGet(bundle, "requestId")
                ?: throw RuntimeException("'requestId' argument is mandatory, but was not present!"),
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            requestId = DestinationsStringNavType.get(savedStateHandle, "requestId")
                ?: throw RuntimeException("'requestId' argument is mandatory, but was not present!"),
        )
    }

    /**
     * Has one component, which is why Content can destructure it as val (requestId).
     */
    data class NavArgs(
        val requestId: String,
    )
}
