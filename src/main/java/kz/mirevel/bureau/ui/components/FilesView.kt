/*
 * Lets a form collect image and file attachments as paths of copies in the app cache. The camera
 * writes straight into a new cache file, while gallery and file picks are copied into the cache
 * through copyToCache; either way the new path is appended to the caller's list. The thumbnails
 * read that list back, and deleting one removes both the entry and the file on disk.
 */
package kz.mirevel.bureau.ui.components

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.google.accompanist.flowlayout.FlowRow
import kz.mirevel.bureau.R
import kz.mirevel.bureau.ext.dashedBorder
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.secondaryText
import java.io.File

/**
 * Thumbnails of the picked files, each with a delete button, and an add tile that offers the
 * modes of onClickActionsMode: PHOTO only when hasCamera, FILE only when not onlyCamera.
 *
 * files holds absolute paths of app-private copies in the cache directory, because whoever
 * uploads them deletes them afterwards.
 */
@Composable
fun FilesView(
    files: SnapshotStateList<String>,
    hasCamera: Boolean,
    onlyCamera: Boolean,
    onClickActionsMode: List<MediaSelectType>,
) {
    val context = LocalContext.current
    // The filter drops PHOTO when there is no camera and FILE when onlyCamera is set. For example,
    // PHOTO, GALLERY and FILE with hasCamera false and onlyCamera true leave only GALLERY, which
    // then starts at once when the tile is tapped.
    val modes = onClickActionsMode.filter {
        (it != MediaSelectType.PHOTO || hasCamera) && (it != MediaSelectType.FILE || !onlyCamera)
    }

    // The camera app writes into this file; its path survives recreation while the camera runs.
    var cameraPath by rememberSaveable { mutableStateOf<String?>(null) }
    // TakePicture reports whether the image was saved. The pending path is cleared before it is
    // used, so a later result cannot add it again, and a failed or cancelled shot deletes the
    // empty temp file.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val path = cameraPath ?: return@rememberLauncherForActivityResult
        cameraPath = null
        if (saved) files.add(path) else File(path).delete()
    }
    // GetContent gives null when the user backs out, and then nothing is added.
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) files.add(context.copyToCache(uri).absolutePath)
    }

    val launch: (MediaSelectType) -> Unit = { mode ->
        when (mode) {
            MediaSelectType.PHOTO -> {
                // The path is stored before launching, because the result callback only learns
                // whether the shot succeeded, not which file was used.
                val file = File.createTempFile("photo_", ".jpg", context.cacheDir)
                cameraPath = file.absolutePath
                // getUriForFile needs this authority to match a FileProvider declared for the app
                // whose paths include the cache directory, and it throws otherwise.
                cameraLauncher.launch(FileProvider.getUriForFile(context, "${context.packageName}.provider", file))
            }
            // The MIME filters limit the picker to images for the gallery and to any type for
            // files.
            MediaSelectType.GALLERY -> pickLauncher.launch("image/*")
            MediaSelectType.FILE -> pickLauncher.launch("*/*")
        }
    }
    // The menu state uses plain remember, so it is not saved across recreation.
    var menuExpanded by remember { mutableStateOf(false) }

    FlowRow(
        modifier = Modifier.padding(16.dp),
        mainAxisSpacing = 8.dp,
        crossAxisSpacing = 8.dp,
    ) {
        for (path in files) {
            // Each thumbnail is a 72 dp square, cropped to fill it, with the delete button pinned
            // to its top end corner.
            Box(Modifier.size(72.dp)) {
                AsyncImage(
                    model = File(path),
                    contentDescription = null,
                    modifier = Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(grayBackground),
                    contentScale = ContentScale.Crop,
                )
                // Deleting removes both the list entry and the cache copy, so the file leaves the
                // form and the disk together.
                IconButton(
                    onClick = {
                        files.remove(path)
                        File(path).delete()
                    },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(20.dp)
                        .background(Color.White, CircleShape)
                ) {
                    Icon(Icons.Default.Close, contentDescription = null, tint = secondaryText)
                }
            }
        }

        // When the filter leaves no modes, the add tile is not shown.
        if (modes.isNotEmpty()) {
            Box {
                Column(
                    modifier = Modifier
                        .size(72.dp)
                        .dashedBorder(2.dp, 8.dp, grayBackground)
                        .myClickable {
                            // A single mode starts at once; several are offered in a menu.
                            if (modes.size == 1) launch(modes.first()) else menuExpanded = true
                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_add_photo),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(secondaryText)
                    )
                    Text(text = stringResource(id = R.string.add), color = secondaryText, fontSize = 12.sp)
                }
                // The menu sits in the same Box as the tile, so it opens anchored to it; picking
                // an item closes the menu before launching.
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    for (mode in modes) {
                        DropdownMenuItem(onClick = {
                            menuExpanded = false
                            launch(mode)
                        }) {
                            Text(stringResource(mode.label()))
                        }
                    }
                }
            }
        }
    }
}

/**
 * This when has no else branch, so a new MediaSelectType value must be given a label here before
 * the code compiles.
 */
private fun MediaSelectType.label(): Int = when (this) {
    MediaSelectType.PHOTO -> R.string.photo
    MediaSelectType.GALLERY -> R.string.gallery
    MediaSelectType.FILE -> R.string.file
}

/**
 * Copies the picked content into a new file of the cache directory, keeping the last segment of
 * its name.
 */
private fun Context.copyToCache(uri: Uri): File {
    // File(it).name keeps only the last path segment, so a display name of "docs/scan.pdf" gives
    // "scan.pdf". A provider that reports no name gives "file".
    val name = getFileName(uri)?.let { File(it).name } ?: "file"
    // createTempFile adds a unique part between the prefix and the suffix, so picking the same
    // file twice gives two different copies.
    val file = File.createTempFile("pick_", "_$name", cacheDir)
    // The whole content is read into memory and written in one step, and getBytes closes the input
    // stream.
    file.writeBytes(contentResolver.openInputStream(uri)!!.getBytes())
    return file
}
