// STAGING ONLY: the real destinations/MainScreenDestination.kt, less its call of
// screens.main.MainScreen, which is not in the staged build yet. The login screens navigate to it.
// It goes with the staged list, once MainScreen compiles.
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object MainScreenDestination : DirectionDestination {

	override val baseRoute: String = "main_screen"

	override val route: String = baseRoute

	@Composable
	override fun DestinationScope<Unit>.Content() {
	}

	operator fun invoke(): Direction = this

}
