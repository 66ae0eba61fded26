/*
 * Builds the form for creating a pass request and sends the filled-in values to
 * CreatePassRequestViewModel when the user saves. Each field lives in its own remembered state
 * holder, and that holder is handed to a child composable that both shows and edits it. Object,
 * cabinet, user and vehicle are picked in a bottom sheet: the form calls show with a SheetAction,
 * and sheetContent builds the matching selector. The view model supplies the object and cabinet
 * lists, loads users, employees and vehicles on demand, and emits toasts; when it sets goBack, the
 * screen pops itself and asks the previous screen to reload.
 */
package kz.mirevel.bureau.screens.requests.create.pass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import java.util.Date
import kotlinx.coroutines.launch
import kz.mirevel.bureau.screens.NavigationTags
import org.koin.androidx.compose.koinViewModel
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.network.model.ApiCabinet
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.ApiVehicle
import kz.mirevel.bureau.core.network.model.GuestType
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ui.SelectCabinet
import kz.mirevel.bureau.ui.SelectDates
import kz.mirevel.bureau.ui.SelectDurationType
import kz.mirevel.bureau.ui.SelectGuestType
import kz.mirevel.bureau.ui.SelectObject
import kz.mirevel.bureau.ui.SelectOptions
import kz.mirevel.bureau.ui.MyTextField
import kz.mirevel.bureau.ui.UISelectedUser
import kz.mirevel.bureau.ui.UIUserType
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorModalBottomSheet
import kz.mirevel.bureau.ui.components.SingleSelector
import kz.mirevel.bureau.ui.theme.grayBackground

@Composable
fun CreatePassRequestScreen(
    navController: NavController,
) {
    val context = LocalContext.current
    val model = koinViewModel<CreatePassRequestViewModel>()
    val coroutineScope = rememberCoroutineScope()
    // Keyed on Unit, so one collector runs for as long as the screen stays in composition. Each
    // toast the view model emits is shown with the current context.
    LaunchedEffect(Unit) {
        model.toastMessage.collect {
            it.handle(context)
        }
    }

    // Runs once goBack is true, which it then resets. The flag is written on the previous entry
    // before popping, so that screen finds it in its savedStateHandle when it resumes. The key
    // string has to match the one the previous screen reads.
    if (model.goBack.value) {
        navController.previousBackStackEntry
            ?.savedStateHandle
            ?.set(NavigationTags.STATE_RELOAD_PASS, true)
        navController.navigateUp()
        model.goBack.value = false
    }

    // Form state is held here with remember, not in the view model. The MutableState objects are
    // passed down so that child composables write into them directly, and the save button reads
    // them at click time.
    val selectedObject = remember { mutableStateOf<ApiObject?>(null) }
    val selectedCabinet = remember { mutableStateOf<ApiCabinet?>(null) }
    val selectedLifeType = remember { mutableStateOf<PassLifeType?>(null) }
    val selectedStartDate = remember { mutableStateOf<Date?>(null) }
    val selectedEndDate = remember { mutableStateOf<Date?>(null) }
    val selectedComment = remember { mutableStateOf<String?>(null) }
    val selectedTags = remember { mutableStateListOf<String>() }
    // Defaults: the request starts as an employee pass for a human guest, so the user picker loads
    // employees unless SelectGuestType changes this.
    val selectedUserType = remember { mutableStateOf<UIUserType?>(UIUserType.employee) }
    val selectedGuestType = remember { mutableStateOf<GuestType?>(GuestType.HUMAN) }
    val selectedUser = remember { mutableStateOf<UISelectedUser?>(null) }
    val selectedVehicle = remember { mutableStateOf<ApiVehicle?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background,
            )
        }
    ) {
        // The sheet is typed by SheetAction. The trailing lambda receives show, which opens the
        // sheet with an action, and sheetContent receives that action together with onClose, which
        // dismisses the sheet.
        InterceptorModalBottomSheet<SheetAction>(
            sheetContent = { action, onClose ->
                when(action) {
                    SheetAction.ShowCabinetDialog -> {
                        // Cabinets come from model.cabinets, paired as display name to value. The
                        // list reflects the last loadCabinets call, which is made when an object
                        // is chosen. remember(onClose) keeps the same callback across
                        // recompositions while onClose is unchanged.
                        SingleSelector(
                            stringResource(R.string.cabinet),
                            model.cabinets.map { cabinet -> cabinet.name to cabinet },
                            state = selectedCabinet,
                            onSelected = remember(onClose) {
                                { cabinet ->
                                    selectedCabinet.value = cabinet
                                    onClose()
                                }
                            },
                            onClose = onClose,
                        )
                    }
                    SheetAction.ShowObjectDialog -> {
                        SingleSelector(
                            stringResource(R.string.pass_object),
                            model.objects.map { it.name to it },
                            state = selectedObject,
                            onSelected = { obj ->
                                // Another object drops the cabinet picked in the first.
                                if (obj != selectedObject.value) selectedCabinet.value = null
                                selectedObject.value = obj
                                obj?.id?.let {
                                    // Loading starts only when the chosen object has an id. A null
                                    // selection leaves the previous cabinet list in the model.
                                    model.loadCabinets(it)
                                }

                                onClose()
                            },
                            onClose = onClose,
                        )
                    }
                    SheetAction.ShowSelectUserDialog -> {
                        // Employees are fetched per object id, so the employee picker cannot open
                        // without an object. In that case an error toast is shown and the sheet
                        // closes at once, without drawing a selector. The user type needs no
                        // object.
                        if (selectedUserType.value == UIUserType.employee && selectedObject.value == null) {
                            AppToast.Error("Выберите объект").handle(context)
                            onClose()
                        } else {
                            // The list is remembered inside this branch, so it starts empty each
                            // time the sheet opens and fills when the load finishes.
                            val users = remember {
                                mutableStateListOf<UISelectedUser>()
                            }

                            // The constant key runs the load once per entry into this branch.
                            // Reopening the sheet loads again. The work is launched in the
                            // screen's coroutineScope rather than the effect's own scope, so
                            // closing the sheet does not cancel it.
                            LaunchedEffect("load users") {
                                coroutineScope.launch {
                                    // runCatching turns any exception from the loaders, network
                                    // errors included, into the onFailure branch, so a failed load
                                    // leaves the list empty instead of crashing.
                                    runCatching {
                                        val result: List<UISelectedUser> = when(selectedUserType.value) {
                                            UIUserType.employee -> {
                                                // The check above saw a non-null object when this
                                                // branch was composed. That is what the !! relies
                                                // on.
                                                model.loadEmployees(selectedObject.value!!.id)
                                            }

                                            UIUserType.user -> {
                                                model.loadUsers()
                                            }
                                            // If no user type is selected, the list stays empty
                                            // and no request is made.
                                            null -> emptyList()
                                        }

                                        result
                                    }.onSuccess {
                                        // Clearing first replaces the list with the result instead
                                        // of appending to it.
                                        users.clear()
                                        users.addAll(it)
                                    }.onFailure {
                                        // The error goes to the global SnackbarMessenger with the
                                        // exception's message, which may be missing.
                                        SnackbarMessenger.addError(it.message ?: "")
                                    }
                                }
                            }

                            // nameMapper uses !! because the list only holds non-null users, each
                            // shown by full name.
                            SingleSelector(
                                stringResource(R.string.user),
                                users,
                                state = selectedUser,
                                onSelected = remember(onClose) {{ user ->
                                    selectedUser.value = user
                                    onClose()
                                }},
                                onClose = onClose,
                                nameMapper = { it!!.fullName }
                            )
                        }
                    }
                    SheetAction.ShowVehiclesDialog -> {
                        // Vehicles are also loaded per object, so this picker needs an object
                        // whatever the user type.
                        if (selectedObject.value == null) {
                            AppToast.Error("Выберите объект").handle(context)
                            onClose()
                        } else {
                            val vehicles = remember {
                                mutableStateListOf<ApiVehicle>()
                            }

                            LaunchedEffect("load vehicles") {
                                coroutineScope.launch {
                                    runCatching {
                                        // Same pattern as the user loader: a one-time load per
                                        // opening, run in the screen scope, with the result
                                        // replacing the list.
                                        model.loadVehicles(selectedObject.value!!.id)
                                    }.onSuccess {
                                        vehicles.clear()
                                        vehicles.addAll(it)
                                    }.onFailure {
                                        SnackbarMessenger.addError(it.message ?: "")
                                    }
                                }
                            }

                            // Vehicles are listed by plate number. Picking one stores it in
                            // selectedVehicle and closes the sheet.
                            SingleSelector(
                                stringResource(R.string.plate_number),
                                vehicles,
                                state = selectedVehicle,
                                onSelected = remember(onClose) {{ vehicle ->
                                    selectedVehicle.value = vehicle
                                    onClose()
                                }},
                                onClose = onClose,
                                nameMapper = { it!!.plateNumber }
                            )
                        }
                    }
                }
            }
        ) { show ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .background(grayBackground),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(4.dp))
                SelectObject(
                    selectedObject = selectedObject,
                    onSelectClick = remember(show) { { show(SheetAction.ShowObjectDialog) } }
                )
                Spacer(modifier = Modifier.height(4.dp))
                // stringResource can only be called during composition, so the message is read
                // here and captured by the click lambda. It is also a remember key, so the lambda
                // is rebuilt when the string changes.
                val errorStr = stringResource(R.string.select_cabinet)
                SelectCabinet(
                    selectedCabinet = selectedCabinet,
                    onSelectClick = remember(show, errorStr) { {
                            // With no object selected there are no cabinets to list, so a snackbar
                            // error is shown and the sheet is not opened.
                            if (selectedObject.value == null) SnackbarMessenger.addError(errorStr)
                            else show(SheetAction.ShowCabinetDialog)
                    } },
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The duration type written here is read by SelectDates through selectedPassType,
                // linking the two fields.
                SelectDurationType(
                    selectedLifeType = selectedLifeType,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Spacer(modifier = Modifier.height(4.dp))
                // SelectGuestType receives both type holders and the chosen user and vehicle. Its
                // callbacks open the user or vehicle sheet, which then checks for a selected
                // object.
                SelectGuestType(
                    selectedGuestType = selectedGuestType,
                    selectedUserType = selectedUserType,
                    selectedUser = selectedUser,
                    selectedVehicle = selectedVehicle,
                    onSelectUser = remember(show) { { show(SheetAction.ShowSelectUserDialog) } },
                    onSelectVehicles = remember(show) { { show(SheetAction.ShowVehiclesDialog) } }
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Start and end dates are separate holders, and both may stay null until the user
                // picks them.
                SelectDates(
                    startDate = selectedStartDate,
                    endDate = selectedEndDate,
                    selectedPassType = selectedLifeType,
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The comment holder starts as null. It becomes text once the user types.
                MyTextField(selectedComment, stringResource(R.string.comment))
                Spacer(modifier = Modifier.height(4.dp))
                // Options get the selected object so they can depend on it. Chosen tags are
                // collected in a snapshot-state list.
                SelectOptions(
                    selectedObject = selectedObject,
                    selectedTags = selectedTags,
                )
                Spacer(modifier = Modifier.height(4.dp))

                // Every value is passed as it stands, nulls included, so createRequest has to
                // handle missing fields. A null comment becomes an empty string, and toList copies
                // the tags out of the state list. The guest and user type holders are not passed
                // to createRequest.
                InterceptorButton(
                    text = stringResource(R.string.save).uppercase(),
                    onClick = {
                        model.createRequest(
                            obj = selectedObject.value,
                            cabinet = selectedCabinet.value,
                            comment = selectedComment.value ?: "",
                            tags = selectedTags.toList(),
                            start = selectedStartDate.value,
                            end = selectedEndDate.value,
                            lifeType = selectedLifeType.value,
                            selectedUser = selectedUser.value,
                            selectedVehicle = selectedVehicle.value
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 32.dp),
                    true,
                )
            }
        }
    }
}
