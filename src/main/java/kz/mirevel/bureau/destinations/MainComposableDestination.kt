/*
 * Navigation destination with no arguments for MainComposable. Content builds this destination's
 * dependency container and looks up an Unauthorizer and the MainActivity by type before composing.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.MainActivity
import kz.mirevel.bureau.MainComposable
import kz.mirevel.bureau.core.interactor.Unauthorizer

object MainComposableDestination : DirectionDestination {

	override val baseRoute: String = "main_composable"

	override val route: String = baseRoute

	@Composable
	override fun DestinationScope<Unit>.Content() {
		// Both require calls depend on these objects being provided to the container when this
		// destination is shown.
		val dependencies = buildDependencies()
		MainComposable(
			unauthorizer = dependencies.require<Unauthorizer>(),
			activity = dependencies.require<MainActivity>()
		)
	}

	operator fun invoke(): Direction = this

}
