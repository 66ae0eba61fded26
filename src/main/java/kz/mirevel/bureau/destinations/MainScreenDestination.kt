/*
 * Navigation destination for the main screen, with no arguments, so its route equals the base
 * route.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.main.MainScreen

object MainScreenDestination : DirectionDestination {

	override val baseRoute: String = "main_screen"

	override val route: String = baseRoute

	@Composable
	override fun DestinationScope<Unit>.Content() {
		MainScreen(
			navController = navController
		)
	}

	/**
	 * Returns the object itself, which already serves as the Direction for this argument-free
	 * route.
	 */
	operator fun invoke(): Direction = this

}
