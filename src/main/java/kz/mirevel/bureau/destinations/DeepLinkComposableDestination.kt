/*
 * Declares an argument-free destination hosting the deep link composable, which receives an
 * activity resolved from a dependencies container built within the destination scope.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.DeepLinkComposable

object DeepLinkComposableDestination : DirectionDestination {
    operator fun invoke(): Direction = this

    override val baseRoute = "deep_link_composable"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependenciesContainer = buildDependencies()
        // require looks this dependency up by its type.
        DeepLinkComposable(activity = dependenciesContainer.require())
    }
}
