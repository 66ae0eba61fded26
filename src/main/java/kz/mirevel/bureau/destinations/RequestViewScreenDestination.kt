/*
 * Describes navigation to the view screen for a single request. The string id is serialized into a
 * route under request_view_screen, and the same requestId placeholder is declared in the route
 * template, the string argument and the deep link. argsFrom restores the id from a Bundle or a
 * SavedStateHandle and throws a RuntimeException if it is missing. Content forwards the id to
 * RequestViewScreen.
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
import kz.mirevel.bureau.screens.requests.view.RequestViewScreen

object RequestViewScreenDestination : TypedDestination<RequestViewScreenDestination.NavArgs> {

    /**
     * Delegates to the string overload, so NavArgs and a raw id produce identical routes.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(requestId)
    }

    operator fun invoke(
        requestId: String,
    ): Direction {
        // A plain id such as 7 gives request_view_screen/7.
        return Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("requestId", requestId)}"
        )
    }

    override val baseRoute = "request_view_screen"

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
                // Must keep the requestId placeholder name, or deep-linked ids would not reach
                // argsFrom.
                uriPattern = "buro://deeplink/$baseRoute/{requestId}"
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val (requestId) = navArgs
        RequestViewScreen(navController, requestId)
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

    data class NavArgs(
        val requestId: String,
    )
}
