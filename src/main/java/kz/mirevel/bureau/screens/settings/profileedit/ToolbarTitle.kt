/*
 * Shows the fixed title of the personal data edit screen, taken from resources.
 */
package kz.mirevel.bureau.screens.settings.profileedit

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R

@Composable
fun ToolbarTitle() {
    Text(text = stringResource(R.string.edit_personal_data))
}
