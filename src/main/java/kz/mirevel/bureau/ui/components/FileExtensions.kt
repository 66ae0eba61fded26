package kz.mirevel.bureau.ui.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.InputStream

/**
 * The display name that the content provider reports for the uri, or its last path segment when
 * the provider has none.
 */
fun Context.getFileName(uri: Uri): String? {
    val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    }
    return name ?: uri.lastPathSegment
}

/**
 * Reads the stream to its end and closes it.
 */
fun InputStream.getBytes(): ByteArray = use { it.readBytes() }
