// STAGING ONLY: LocalMainNavController of MainActivity.2.kt, which is not in the staged build yet.
// The confirm-SMS screens read it. It goes with the staged list, once MainActivity.2.kt compiles.
package kz.mirevel.bureau

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController

val LocalMainNavController = staticCompositionLocalOf<NavController> { error("No dependency container provided!") }
