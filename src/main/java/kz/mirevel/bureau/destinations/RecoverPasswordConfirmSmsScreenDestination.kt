/*
 * Carries a phone and a password to the SMS confirmation step of password recovery. invoke writes
 * both into the route in order, arguments declares them as strings, argsFrom rebuilds NavArgs from
 * a Bundle or SavedStateHandle, and Content hands them to RecoverPasswordConfirmSmsScreen. No deep
 * link is declared, so only in-app navigation reaches it.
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
import kz.mirevel.bureau.screens.login.recover.confirmsms.RecoverPasswordConfirmSmsScreen

public object RecoverPasswordConfirmSmsScreenDestination :
    TypedDestination<
            RecoverPasswordConfirmSmsScreenDestination.NavArgs,
            > {

    override val baseRoute: String = "recover_password_confirm_sms_screen"

    /**
     * Both segments are required path parts, and the phone-then-password order here must match the
     * order that invoke writes them.
     */
    override val route: String = "recover_password_confirm_sms_screen/{phone}/{password}"

    /**
     * Invoke this to get a typed direction to this destination.
     */
    override operator fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.phone, navArgs.password)
    /**
     * DestinationsStringNavType serializes each value before the values are joined; for example,
     * phone 123 and password abc give recover_password_confirm_sms_screen/123/abc.
     */
    public operator fun invoke(phone: String, password: String): Direction =
        Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("phone", phone)}/${DestinationsStringNavType.serializeValue("password", password)}"
        )

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument(
            name = "phone"
        ) {
            type = DestinationsStringNavType
        },
        navArgument(
            name = "password"
        ) {
            type = DestinationsStringNavType
        },
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // The trailing positional arguments bind by parameter order, so they rely on the screen
        // taking phone right after navController, followed by password.
        RecoverPasswordConfirmSmsScreen(
            navController = navController,
            navArgs.phone,
            navArgs.password)
    }

    /**
     * Typed arguments necessary for navigation to this Destination.
     */

    public data class NavArgs(
        public val phone: String,
        public val password: String,
    )


    /**
     * A missing value throws a RuntimeException naming its key; phone is read first, so when both
     * are absent the error names phone.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
        phone = DestinationsStringNavType.safeGet(bundle, "phone")
            ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
        password = DestinationsStringNavType.safeGet(bundle, "password")
            ?: throw RuntimeException("'password' argument is mandatory, but was not present!"))

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
        phone = DestinationsStringNavType.get(savedStateHandle, "phone")
            ?: throw RuntimeException("'phone' argument is mandatory, but was not present!"),
        password = DestinationsStringNavType.get(savedStateHandle, "password")
            ?: throw RuntimeException("'password' argument is mandatory, but was not present!"))
}
