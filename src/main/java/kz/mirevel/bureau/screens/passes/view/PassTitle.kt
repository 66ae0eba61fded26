package kz.mirevel.bureau.screens.passes.view

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.FullPass

/**
 * The pass title, or "Pass" for a pass without one.
 */
@Composable
fun PassTitle(pass: FullPass) {
    Text(text = pass.title.takeUnless { it.isNullOrEmpty() } ?: stringResource(R.string.pass))
}
