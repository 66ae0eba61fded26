package kz.mirevel.bureau.screens.face

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes a photo of the person with the system camera and returns it as a file:// Uri of a JPEG in
 * the app's cache (RESULT_OK with the Uri as data), or RESULT_CANCELED when no photo was taken.
 */
class LivePreviewActivity : ComponentActivity() {

    private val photo: File get() = File(cacheDir, "face.jpg")

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) {
            setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the camera is already open, and its answer comes to the new instance.
        if (savedInstanceState == null) {
            takePicture.launch(FileProvider.getUriForFile(this, "$packageName.provider", photo))
        }
    }
}
