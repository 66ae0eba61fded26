/*
 * Builds the screen for a free-form request, where the user picks an object from a bottom-sheet
 * selector, types a topic and a message, and passes all three to the view model's createRequest.
 * The three form values are remembered state owned by this composable. The selector sheet, the
 * object row and the two text fields all read and write that state, and the save button reads it.
 * The view model reports back in two ways: messages from its toastMessage flow are handled here,
 * and its goBack flag makes the screen mark the previous entry for reload and navigate up.
 */
package kz.mirevel.bureau.screens.requests.create.freeform

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.MyTextField
import kz.mirevel.bureau.ui.SelectObject
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorModalBottomSheet
import kz.mirevel.bureau.ui.components.SingleSelector
import kz.mirevel.bureau.ui.theme.grayBackground
import org.koin.androidx.compose.koinViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CreateFreeFormRequestScreen(navController: NavController) {
    val context = LocalContext.current
    // koinViewModel resolves the view model from Koin for the current owner, so the same instance
    // is returned on each recomposition.
    val viewModel = koinViewModel<CreateFreeFormRequestViewModel>()
    // Keyed on Unit, the collection starts once when the screen enters composition and is
    // cancelled when it leaves. Each emitted message is handled with the current context.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect {
            it.handle(context)
        }
    }
    // Runs once goBack is true, which it then resets, so navigateUp is not triggered again
    // before this screen leaves composition.
    if (viewModel.goBack.value) {
        // Ask the previous screen to reload its data
        navController.previousBackStackEntry?.savedStateHandle?.set(NavigationTags.STATE_RELOAD_PASS, true)
        // The reload flag is written before navigateUp so that it is already on the previous
        // entry's savedStateHandle when that screen becomes current again.
        navController.navigateUp()
        viewModel.goBack.value = false
    }


    // These values are held with remember rather than in the view model, so they reset whenever
    // this composable is recreated. All three start as null, and a field the user never sets
    // reaches createRequest as null.
    val selectedObject = remember { mutableStateOf<ApiObject?>(null) }
    val selectedTopic = remember { mutableStateOf<String?>(null) }
    val selectedMessage = remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.create_free_form_request)) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        },
        content = {
            InterceptorModalBottomSheet<SheetAction>(
                sheetContent = { action, onClose ->
                    when (action) {
                        // This is the sheet's only action. Items are name-to-object pairs, so each
                        // object's name is its label. Picking one stores it in selectedObject and
                        // closes the sheet.
                        SheetAction.ShowObjectDialog -> {
                            SingleSelector(
                                title = stringResource(R.string.pass_object),
                                items = viewModel.objects.map { it.name to it},
                                state = selectedObject,
                                onSelected = remember(onClose) { { obj -> selectedObject.value = obj;onClose()} },
                                onClose = onClose,
                            )
                        }
                    }
                },
                content = { onOpen ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .background(grayBackground),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(Modifier.height(4.dp))
                        // SelectObject receives the MutableState itself so it can show the current
                        // choice. Its click opens the sheet with ShowObjectDialog.
                        SelectObject(
                            selectedObject = selectedObject,
                            onSelectClick = remember(onOpen) { {  onOpen(SheetAction.ShowObjectDialog) }})
                        Spacer(Modifier.height(4.dp))
                        MyTextField(value = selectedTopic, label = stringResource(R.string.topic))
                        Spacer(Modifier.height(4.dp))
                        MyTextField(value = selectedMessage, label = stringResource(R.string.message))
                        Spacer(Modifier.height(4.dp))

                        // The field values are read when the button is clicked, so the latest
                        // contents are sent. Any result reaches this screen only through
                        // toastMessage or goBack. The padding is applied after the fixed height,
                        // so the visible button is 120 − 32 − 32 = 56dp tall.
                        InterceptorButton(
                            text = stringResource(R.string.save).uppercase(),
                            onClick = {
                                viewModel.createRequest(selectedObject.value, selectedTopic.value, selectedMessage.value)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp)
                                .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 32.dp))

                    }
                }
            )
        }
    )
}
