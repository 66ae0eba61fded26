package kz.mirevel.bureau.ui.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.InputStream

/**
 * The display name that the provider of uri reports, or null when it reports none.
 */
fun Context.getFileName(uri: Uri): String? =
    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
    }

/**
 * Reads the whole stream and closes it.
 */
fun InputStream.getBytes(): ByteArray = use { it.readBytes() }
