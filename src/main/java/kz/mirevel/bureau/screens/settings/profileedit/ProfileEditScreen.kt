/*
 * Renders a form for editing a profile's last name, first name and phone, with a save button. The
 * three fields start from the view model's profile and are filled again when the view model
 * reports through onLoaded that loading has finished. Save passes the current field texts to the
 * view model. When the view model's goBack flag reads true, the screen marks the previous back
 * stack entry to reload the profile and navigates up. Toast messages from the view model are
 * collected for as long as the screen stays in composition.
 */
package kz.mirevel.bureau.screens.settings.profileedit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kz.mirevel.bureau.R
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.components.InterceptorButton
import org.koin.androidx.compose.koinViewModel

@Composable
fun ProfileEditScreen(
    navController: NavController
) {

    val viewModel = koinViewModel<ProfileEditViewModel>()

    // Each field state is created once and kept across recompositions, so it takes the profile
    // present at first composition, or an empty string if the profile is null. Later profile
    // changes reach these fields only through the onLoaded effect below.
    val selectedLastName = remember { mutableStateOf(viewModel.profile.value?.lastName ?: "") }
    val selectedFirstName = remember { mutableStateOf(viewModel.profile.value?.firstName ?: "") }
    val selectedPhone = remember { mutableStateOf(viewModel.profile.value?.phone ?: "") }

    if (viewModel.goBack.value) {
        // The constant key means the effect launches once each time this branch enters
        // composition, not on every recomposition while goBack stays true.
        LaunchedEffect("goBack") {
            // The reload flag is written to the previous entry before navigateUp so the screen
            // being returned to can read it. If there is no previous entry, the safe calls skip
            // the write, but navigateUp still runs.
            navController.previousBackStackEntry?.savedStateHandle?.set(
                NavigationTags.STATE_RELOAD_PROFILE,
                true
            )
            navController.navigateUp()
        }
    }

    val context = LocalContext.current
    // Keyed on Unit, so collection starts once and is cancelled when the screen leaves
    // composition. The context used is the one captured at first composition.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { it.handle(context) }
    }

    // Starts as false, so the fields keep their initial values until the LiveData emits true.
    val loaded = viewModel.onLoaded.observeAsState(initial = false)
    if (loaded.value) {
        // This runs once per entry into the loaded branch and overwrites any text typed before
        // loading finished. Edits made later are kept, because recompositions do not relaunch it.
        LaunchedEffect("set profile") {
            selectedLastName.value = viewModel.profile.value?.lastName ?: ""
            selectedFirstName.value = viewModel.profile.value?.firstName ?: ""
            selectedPhone.value = viewModel.profile.value?.phone ?: ""
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ToolbarTitle() },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        },
        content = {
            Column {
                TextField(
                    value = selectedLastName.value,
                    onValueChange = { selectedLastName.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
                    label = { Text(text = stringResource(R.string.last_name)) },
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.White
                    )
                )

                TextField(
                    value = selectedFirstName.value,
                    onValueChange = { selectedFirstName.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
                    label = { Text(text = stringResource(R.string.first_name)) },
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.White
                    )
                )

                TextField(
                    value = selectedPhone.value,
                    onValueChange = { selectedPhone.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
                    label = { Text(text = stringResource(R.string.phone)) },
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.White
                    )
                )

                InterceptorButton(
                    stringResource(R.string.save).uppercase(),
                    {
                        // The texts go to save exactly as typed, and may be empty, because no
                        // check is made in this screen.
                        viewModel.save(selectedLastName.value, selectedFirstName.value, selectedPhone.value)
                    },
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 32.dp)
                )
            }
        }
    )
}
