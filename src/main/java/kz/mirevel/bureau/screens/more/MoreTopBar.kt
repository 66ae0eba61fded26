package kz.mirevel.bureau.screens.more

import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import kz.mirevel.bureau.ui.theme.primaryText

/** The profile's full name, once it is loaded. */
@Composable
fun MoreTitle(viewModel: MoreViewModel) {
    Text(text = viewModel.profile.value?.toFullName() ?: "", color = primaryText)
}

/** Logout. MainComposable, observing the logout, returns to Splash and then Login. */
@Composable
fun MoreActions(viewModel: MoreViewModel, mainNavController: NavController) {
    IconButton(onClick = { viewModel.logout() }) {
        MoreScreenIcon()
    }
}
