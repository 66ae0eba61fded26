/*
 * Maps the pass view screen into typed navigation. invoke writes a pass id into the route,
 * arguments declares it as a string, the buro deep link matches it, and argsFrom reads it back
 * from a Bundle or SavedStateHandle into NavArgs before Content shows PassViewScreen. The route
 * placeholder, argument name, deep link placeholder and lookup keys all use passId, so renaming
 * only one of them would stop the argument from matching.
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
import kz.mirevel.bureau.screens.passes.view.PassViewScreen

public object PassViewScreenDestination :
    TypedDestination<
            PassViewScreenDestination.NavArgs,
            > {

    override val baseRoute: String = "pass_view_screen"

    override val route: String = "pass_view_screen/{passId}"

    /**
     * Invoke this to get a typed direction to this destination.
     */
    override operator fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.passId)
    /**
     * Builds the concrete route by filling the placeholder with the serialized id; for example, an
     * id of abc gives pass_view_screen/abc.
     */
    public operator fun invoke(passId: String): Direction =
        Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("passId", passId)}"
        )

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument(
            name = "passId"
        ) {
            type = DestinationsStringNavType
        },
    )

    override val deepLinks: List<NavDeepLink> = listOf(
        navDeepLink {
            uriPattern = "buro://deeplink/$baseRoute/{passId}"
        },
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        PassViewScreen(passId = navArgs.passId, navController = navController)
    }

    /**
     * Typed arguments necessary for navigation to this Destination.
     */
    public data class NavArgs(
        public val passId: String,
    )

    /**
     * A missing passId throws instead of falling back to a default, so this screen never opens
     * without an id.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
        passId = DestinationsStringNavType.safeGet(bundle, "passId")
            ?: throw RuntimeException("'passId' argument is mandatory, but was not present!")
    )

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
        passId = DestinationsStringNavType.get(savedStateHandle, "passId")
            ?: throw RuntimeException("'passId' argument is mandatory, but was not present!")
    )
}
