/*
 * Shows a paged list of objects with a radio button on each row so the user can pick the default
 * object. The screen reads the saved default object id once into Compose state. It then passes
 * that state and a callback that saves the choice into the list. A radio click saves the setting
 * and updates the state, so the selection redraws without reading settings again.
 */
package kz.mirevel.bureau.screens.objects

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext

import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ui.components.InterceptorLazyList
import kz.mirevel.bureau.ui.theme.primaryText

@Composable
fun MyObjectsScreen(navController: NavController) {
    val model = koinViewModel<MyObjectsViewModel>()
    // The interactor is looked up from Koin's global context inside remember, so the lookup runs
    // once when the screen enters composition, not on every recomposition.
    val settingsInteractor: SettingsInteractor = remember {
        GlobalContext.get().get<SettingsInteractor>()
    }
    val items = model.objects.collectAsLazyPagingItems()
    // The saved setting seeds this state only on first composition; after that, only radio clicks
    // in ObjectsList change it.
    val lastObjectId: MutableState<String> =
        remember {
            mutableStateOf(
                settingsInteractor.getSetting(Settings.DEFAULT_OBJECT)
            )
        }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.my_objects)) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }
    ) {
        // This callback only saves the chosen id; ObjectsList updates the visible selection
        // itself.
        ObjectsList(items, lastObjectId, { item ->
            settingsInteractor.setSettings(
                Settings.DEFAULT_OBJECT,
                item.id,
            )
        })
    }
}

@Composable
private fun ObjectsList(
    items: LazyPagingItems<ApiObject>,
    lastObjectId: MutableState<String>,
    select: (ApiObject) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        InterceptorLazyList(items, {}) { item ->
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the name column take the leftover width, which keeps the radio
                // button at the end of the row.
                Column(
                    modifier = Modifier
                        .padding(16.dp)
                        .weight(1f)
                ) {
                    Text(
                        item!!.name,
                        modifier = Modifier.padding(vertical = 4.dp),
                        color = primaryText,
                        fontSize = 16.sp
                    )
                }

                // A row is checked when its id equals the state value, e.g. a stored "42" checks
                // only the row with id "42", and a stored id that matches no loaded row leaves all
                // rows unchecked.
                RadioButton(
                    selected = lastObjectId.value == item?.id,
                    onClick = {
                        select(item!!)
                        lastObjectId.value = item.id
                    }
                )
            }

            // The divider is part of each item's content, so one is drawn under every row,
            // including the last.
            Divider()
        }
    }
}
