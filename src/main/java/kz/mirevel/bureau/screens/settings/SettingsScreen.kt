/*
 * Shows the settings screen: SettingsScreen gets SettingsViewModel from Koin, watches a reload
 * flag in the current back stack entry's saved state and hosts SettingsView in a scrolling
 * Scaffold column. SettingsView reads viewModel.profile to show the name and phone in a card that
 * opens profile editing, and a switch for the current device's notifications. Toggling calls
 * changeNotifications, then loadProfile on success or posts an error through SnackbarMessenger on
 * failure. Both the reload path and the switch path refresh the shared profile through
 * loadProfile, and the view reads profile.value each time it composes.
 */
package kz.mirevel.bureau.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ramcosta.composedestinations.navigation.navigate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.destinations.ProfileEditScreenDestination
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.secondaryText
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel

@Composable
fun SettingsScreen(
    navController: NavController,
) {
    val viewModel = koinViewModel<SettingsViewModel>()

    // The state is null when there is no current back stack entry, and observeAsState(false)
    // yields false until the LiveData holds a value, so the reload branch is entered only once the
    // key has been set to true.
    val state = navController.currentBackStackEntry?.savedStateHandle
        ?.getLiveData<Boolean>(NavigationTags.STATE_RELOAD_PROFILE)?.observeAsState(false)

    // Another screen asks for a profile reload through this saved-state flag
    if (state?.value == true) {
        // The flag is cleared before the reload runs, so the screen does not find it set when it
        // is composed again.
        navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>(
            NavigationTags.STATE_RELOAD_PROFILE
        )
        // The observed state stays true after the removal, so a constant key runs the reload once,
        // not on every recomposition.
        LaunchedEffect("reload profile") {
            // The inner launch is a child of the effect's scope, so the profile load is cancelled
            // along with the effect.
            launch(Dispatchers.Main) {
                viewModel.loadProfile()
            }
        }
    }

    val settingsInteractor: SettingsInteractor = get()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.settings)) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background,
            )
        }
    ) {

        // The gray background shows through the gap left by the 4dp spacer between the two white
        // cards that SettingsView emits.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .background(grayBackground)
        ) {

            // SettingsView emits its cards and spacer straight into this Column, so they stack
            // vertically and scroll together.
            SettingsView(
                viewModel = viewModel,
                navController = navController,
                settingsInteractor = settingsInteractor,
            )

        }

    }
}

@Composable
fun SettingsView(
    viewModel: SettingsViewModel,
    navController: NavController,
    settingsInteractor: SettingsInteractor,
) {
    // Modifier order matters here: myClickable comes before clip and padding, so the whole card
    // including its padding is tappable, and clip comes before background so the white fill gets
    // the 12dp rounded corners.
    Column(
        modifier = Modifier
            .myClickable { navController.navigate(ProfileEditScreenDestination()) }
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(16.dp)
            .fillMaxWidth()
    ) {

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.first_name),
                    modifier = Modifier.padding(bottom = 2.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // Shows empty text while profile is null, for example before the first load, so
                // the row keeps its layout.
                Text(text = viewModel.profile.value?.toFullName() ?: "")
            }
            // The icon is decorative with no content description, and the tap is handled by the
            // enclosing card.
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = null,
                modifier = Modifier.padding(8.dp)
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.phone),
                    modifier = Modifier.padding(bottom = 2.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // Shows empty text when either the profile or its phone is null.
                Text(text = viewModel.profile.value?.phone ?: "")
            }
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = null,
                modifier = Modifier.padding(8.dp)
            )
        }

    }

    Spacer(modifier = Modifier.height(4.dp))

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(16.dp)
            .fillMaxWidth()
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {

            Text(
                text = stringResource(R.string.push_notifications),
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .weight(1f),
                color = secondaryText,
                fontSize = 16.sp
            )

            // Coroutines started from the toggle belong to this composition and are cancelled when
            // SettingsView leaves it.
            val coroutineScope = rememberCoroutineScope()

            // The switch is controlled by the profile, so it moves only after a reload reflects
            // the change. For example, when turning off a switch that shows on, it stays on until
            // loadProfile brings back false. It shows off if the profile, the device or the flag
            // is null.
            Switch(
                checked = viewModel.profile.value?.currentDevice?.allowNotifications ?: false,
                onCheckedChange = {
                    coroutineScope.launch {
                        // Any exception from changeNotifications is routed to onFailure instead of
                        // escaping the launched coroutine.
                        runCatching {
                            viewModel.changeNotifications(it)
                        }.onSuccess {
                            // Reloading only after a successful change keeps the switch from
                            // showing a value that was not applied.
                            viewModel.loadProfile()
                        }.onFailure {
                            // Inside this block, it is the Throwable rather than the switch's
                            // Boolean, and a null message posts an empty error text.
                            SnackbarMessenger.addError(it.message ?: "")
                        }
                    }
                },
            )

        }
    }

}
