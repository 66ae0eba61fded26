/*
 * Declares the destination for PassCreateEditView, which carries one optional FullPass as the item
 * query argument. Callers build a Direction by serializing the item into the route. On arrival,
 * argsFrom decodes it back from a Bundle or SavedStateHandle through fullPassNavType, and Content
 * passes it on with the navController.
 */
package kz.mirevel.bureau.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.core.network.model.FullPass
import kz.mirevel.bureau.navtype.fullPassNavType
import kz.mirevel.bureau.screens.passes.create.PassCreateEditView

object PassCreateEditViewDestination : TypedDestination<PassCreateEditViewDestination.NavArgs> {
    /**
     * Navigation arguments for [PassCreateEditViewDestination].
     */
    data class NavArgs(
            val item: FullPass?
    )

    override val baseRoute = "pass_create_edit_view"
    
    /**
     * The item is a query parameter, so the route also matches when it is left out.
     */
    override val route =
    		"$baseRoute?" +
    		"item={item}"

    override val arguments: List<NamedNavArgument>
		get() = listOf(
        	navArgument("item") {
        		type = fullPassNavType
        		// Nullable lets the screen be opened with no pass at all.
        		nullable = true
        	}
        )

    /**
     * Uses the same key and type as the route declaration, so it decodes what invoke encoded.
     */
    override fun argsFrom(bundle: Bundle?) = NavArgs(
		item = fullPassNavType.safeGet(bundle, "item")
	)

    override fun argsFrom(savedStateHandle: SavedStateHandle) = NavArgs(
		item = fullPassNavType.get(savedStateHandle, "item")
	)

    override fun invoke(navArgs: NavArgs): Direction = invoke(
			item = navArgs.item
	)
    
    /**
     * Keep this encoding in step with fullPassNavType's parsing, or the arguments will not
     * round-trip.
     */
    operator fun invoke(
        item: FullPass?,
    ): Direction = Direction(
		"$baseRoute?" +
		"item=${fullPassNavType.serializeValue(item)}"
	)

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        PassCreateEditView(
            item = navArgs.item,
            navController = navController
        )
    }
}
