package kz.mirevel.bureau.ext

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * The navigation icon of a top bar: the same as NavController.backIcon().
 */
@Composable
fun backIcon(navController: NavController): (@Composable () -> Unit)? = navController.backIcon()
