/*
 * Shows a form for attaching a text comment and photos to the event identified by id, then submits
 * both through EventAddCommentViewModel.save. The requestInProgress flag ties the pieces together:
 * it shows the progress bar, disables the save button, and is cleared when the request finishes.
 * On success the screen returns true through resultRefreshNavigator. On failure it stays open and
 * shows the error in a snackbar.
 */
package kz.mirevel.bureau.screens.argus_events.comment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ramcosta.composedestinations.result.ResultBackNavigator
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ext.launchWithCatching
import kz.mirevel.bureau.ext.rememberMutableStateListOf
import kz.mirevel.bureau.ui.components.FilesView
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.MediaSelectType
import kz.mirevel.bureau.ui.components.TextFieldState
import kz.mirevel.bureau.ui.components.textFieldStateSaver
import org.koin.androidx.compose.koinViewModel

@Composable
fun EventAddCommentScreen(
    navController: NavController,
    id: String,
    resultRefreshNavigator: ResultBackNavigator<Boolean>
) {
    val context = LocalContext.current
    val viewModel = koinViewModel<EventAddCommentViewModel>()
    // This uses plain remember rather than rememberSaveable, so the flag resets to false if the
    // composable is recreated, for example after a configuration change.
    val requestInProgress = remember { mutableStateOf(false) }
    // Coroutines launched from this scope are cancelled when the screen leaves the composition, so
    // a save still running at that point is abandoned.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Оставить комментарий") },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            if (requestInProgress.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // rememberSaveable with textFieldStateSaver keeps the typed comment across recreation.
            val comment = rememberSaveable(saver = textFieldStateSaver) {
                TextFieldState("", { it.isNotEmpty() })
            }
            // FilesView receives this list, and the save button reads it. Saving stays disabled
            // until at least one entry is present.
            val photos = rememberMutableStateListOf<String>()

            TextField(
                value = comment.text,
                onValueChange = { comment.text = it },
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp)
                    .fillMaxWidth(),
                label = { Text("Комментарий") }
            )

            FilesView(
                files = photos,
                hasCamera = true,
                onlyCamera = true,
                onClickActionsMode = listOf(MediaSelectType.PHOTO, MediaSelectType.GALLERY),
            )

            // stringResource can only be called during composition, so the label is resolved here
            // rather than inside the click lambda.
            val saveText = stringResource(id = R.string.save).uppercase()
            // Setting the flag before launching disables the button at once, which blocks a second
            // submission while the first is in flight. photos.toList() hands save a copy that
            // later edits to the list cannot change. A null error message becomes an empty
            // snackbar text. The flag is reset on both success and failure.
            val onSave: () -> Unit = {
                requestInProgress.value = true
                scope.launchWithCatching(
                    block = {
                        viewModel.save(
                            id = id,
                            comment = comment.text,
                            photos = photos.toList()
                        )
                    },
                    onSuccess = {
                        requestInProgress.value = false
                        resultRefreshNavigator.navigateBack(result = true)
                    },
                    onError = {
                        SnackbarMessenger.addError(it.message ?: "")
                        requestInProgress.value = false
                    }
                )
            }

            // Enabled only when no request is running, at least one photo is present, and the
            // comment is non-empty. For example, a comment with zero photos leaves the button
            // disabled.
            InterceptorButton(
                text = saveText,
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 0.dp),
                enabled = !requestInProgress.value && photos.isNotEmpty() && comment.text.isNotEmpty()
            )
        }
    }
}
