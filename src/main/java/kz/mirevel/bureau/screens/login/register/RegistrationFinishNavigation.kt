/*
 * Navigates a NavController to a generated Direction; being suspend, it needs a coroutine caller.
 */
package kz.mirevel.bureau.screens.login.register

import androidx.navigation.NavController
import com.ramcosta.composedestinations.navigation.navigate
import com.ramcosta.composedestinations.spec.Direction

suspend fun navigateTo(navController: NavController, direction: Direction) {
    navController.navigate(direction)
}
