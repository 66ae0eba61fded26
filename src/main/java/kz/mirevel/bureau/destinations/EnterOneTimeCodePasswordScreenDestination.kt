/*
 * Binds the one-time-code password screen to a route that carries one required phone string.
 * Callers build a Direction with invoke, the navigation host rebuilds NavArgs through argsFrom,
 * and Content passes the phone with navController to EnterOneTimeCodePasswordScreen.
 */
package kz.mirevel.bureau.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.login.onetimecode.EnterOneTimeCodePasswordScreen

object EnterOneTimeCodePasswordScreenDestination : TypedDestination<EnterOneTimeCodePasswordScreenDestination.NavArgs> {

	override val baseRoute = "enter_one_time_code_password_screen"

	/**
	 * The {phone} placeholder must match the argument name declared below and the key read by both
	 * argsFrom overloads.
	 */
	override val route = "$baseRoute/{phone}"

	override val arguments: List<NamedNavArgument>
		get() = listOf(
			navArgument(
				name = "phone",
				builder = {
					type = DestinationsStringNavType
				}
			)
		)

	override fun invoke(navArgs: NavArgs): Direction {
		return invoke(navArgs.phone)
	}

	/**
	 * The phone is serialized by the string nav type before it joins the route, so "42" yields
	 * "enter_one_time_code_password_screen/42".
	 */
	operator fun invoke(phone: String): Direction {
		return Direction("$baseRoute/${DestinationsStringNavType.serializeValue("phone", phone)}")
	}

	@Composable
	override fun DestinationScope<NavArgs>.Content() {
		val (phone) = navArgs

		EnterOneTimeCodePasswordScreen(navController, phone)
	}

	override fun argsFrom(bundle: Bundle?): NavArgs {
		return NavArgs(
			phone = DestinationsStringNavType.safeGet(bundle, "phone")
				?: throw RuntimeException("'phone' argument is mandatory, but was not present!")
		)
	}

	/**
	 * As with the Bundle overload, a phone that is absent from the saved state throws instead of
	 * producing NavArgs.
	 */
	override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
		return NavArgs(
			phone = DestinationsStringNavType.get(savedStateHandle, "phone")
				?: throw RuntimeException("'phone' argument is mandatory, but was not present!")
		)
	}

	data class NavArgs(
		val phone: String
	)
}
