/*
 * Builds the screen for creating or editing a pass, with a view model supplied by Koin and a
 * layout that opens bottom sheets. PassCreateEditView keeps the form choices in remembered
 * MutableState holders. It hands the same holders to both the sheet content and the main content,
 * so a choice made in a sheet appears in the form. The view model drives the side effects: it
 * emits toasts, sets a goBack flag that returns to the previous screen with a reload request, and
 * signals onObjectsLoaded so an edited pass can select its object. SelectTenant draws a tappable
 * card for choosing a tenant.
 */
package kz.mirevel.bureau.screens.passes.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiTenant
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.FullPass
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.UISelectedUser
import kz.mirevel.bureau.ui.UIUserType
import kz.mirevel.bureau.ui.components.InterceptorModalBottomSheet
import kz.mirevel.bureau.ui.theme.secondaryText
import org.koin.androidx.compose.koinViewModel

@Composable
fun PassCreateEditView(
    item: FullPass?,
    navController: NavController
) {
    // A non-null pass means edit mode, and null means create mode.
    val isEdit = item != null

    val context = LocalContext.current
    val model: PassCreateEditViewModel = koinViewModel()

    val coroutineScope = rememberCoroutineScope()

    // The Unit key starts this collector once when the screen enters composition, so recomposition
    // does not restart it.
    LaunchedEffect(Unit) {
        model.toastMessage.collect { toast -> toast.handle(context) }
    }
    // The flag is read during composition. It is reset to false after navigating so that the next
    // recomposition does not call navigateUp a second time. The previous screen gets
    // STATE_RELOAD_PASS so it can refresh its data.
    if (model.goBack.value == true) {
        navController.previousBackStackEntry?.savedStateHandle?.set(NavigationTags.STATE_RELOAD_PASS, true)
        navController.navigateUp()
        model.goBack.value = false
    }

    // These start empty even when editing. Only the object is filled in from the pass, after
    // loading, and its cabinets are loaded for the cabinet row.
    val selectedObject = remember { mutableStateOf<ApiObject?>(null) }
    val selectedCabinet = remember { mutableStateOf<ApiCabinet?>(null) }
    // The user type starts as employee rather than null, in both create and edit mode.
    val selectedUserType = remember { mutableStateOf<UIUserType?>(UIUserType.employee) }
    val selectedUser = remember { mutableStateOf<UISelectedUser?>(null) }
    val selectedVehicle = remember { mutableStateOf<ApiVehicle?>(null) }

    // observeAsState starts at false, so this branch is composed only after the model posts true.
    if (model.onObjectsLoaded.observeAsState(false).value == true) {
        // The constant key keeps this effect from re-running on every recomposition while the
        // branch stays shown.
        LaunchedEffect("set object") {
            if (item != null) {
                val newItem =
                    model.objects.firstOrNull { it.id == item.objectId }
                if (newItem != null) {
                    selectedObject.value = newItem
                    model.loadCabinets(newItem.id)
                }
            }
        }
    }

    // These hold the pass's values when editing and null when creating. remember has no key, so a
    // later change to item is not applied to them again.
    val selectedLifeType = remember { mutableStateOf(item?.lifeType) }
    val selectedGuestType = remember { mutableStateOf(item?.guestType) }
    val selectedStartDate = remember { mutableStateOf(item?.startsAt) }
    val selectedEndDate = remember { mutableStateOf(item?.expiresAt) }
    val selectedComment = remember { mutableStateOf(item?.comment) }
    // The pass's tags are copied into a snapshot state list, so adding or removing a tag
    // recomposes the form without changing item.tags. A missing pass or missing tag list gives an
    // empty list.
    val selectedTags = remember { mutableStateListOf(*(item?.tags?.toTypedArray() ?: emptyArray<String>())) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { PassCreateEditTitle(item = item) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        },
        content = {
            InterceptorModalBottomSheet<SheetAction>(
                sheetContent = { action, onClose ->
                    PassCreateEditSheetContent(
                        model,
                        selectedObject,
                        selectedUserType,
                        context,
                        selectedUser,
                        selectedVehicle,
                        selectedCabinet,
                        coroutineScope
                    )(action, onClose)
                },
                content = { onOpen ->
                    PassCreateEditContent(
                        isEdit,
                        selectedGuestType,
                        selectedUserType,
                        selectedUser,
                        selectedVehicle,
                        selectedComment,
                        selectedObject,
                        selectedTags,
                        selectedCabinet,
                        selectedLifeType,
                        selectedStartDate,
                        selectedEndDate,
                        model,
                        item
                    )(onOpen)
                }
            )
        }
    )

}

/**
 * The selected tenant is only read here, and onClick decides what happens on tap.
 */
@Composable
private fun SelectTenant(
    selected: MutableState<ApiTenant?>,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .myClickable {
                onClick()
            }
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(id = R.string.user),
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // With no tenant chosen, the select prompt is shown instead of a name.
                Text(text = selected.value?.name ?: stringResource(id = R.string.select))
            }
            Icon(
                painterResource(id = R.drawable.ic_arrow_left),
                contentDescription = null,
                modifier = Modifier.padding(8.dp)
            )
        }
    }
}
