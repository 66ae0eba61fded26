/*
 * Builds the top-bar navigation icon for a NavController: a back-arrow button that navigates up
 * when there is a previous back stack entry, or null when the controller is at the root.
 */
package kz.mirevel.bureau.ext

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kz.mirevel.bureau.R

@Composable
fun NavController.backIcon(): (@Composable () -> Unit)? =
    if (previousBackStackEntry != null) {
        @Composable {
            IconButton(onClick = { navigateUp() }) {
                Icon(
                    painter = rememberVectorPainter(Icons.Default.KeyboardArrowLeft),
                    contentDescription = stringResource(R.string.close_icon_description)
                )
            }
        }
    } else {
        // Returning null instead of an empty lambda leaves TopAppBar with no navigation icon on
        // the start destination.
        null
    }
