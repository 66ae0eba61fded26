package kz.mirevel.bureau

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kz.mirevel.bureau.ui.theme.BuroTheme
import org.slf4j.LoggerFactory

class DeepLinkActivity : ComponentActivity() {

    private val logger = LoggerFactory.getLogger(this::class.java.simpleName)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger.debug("onCreate $this, intent $intent")

        // The window resizes when the soft keyboard opens, so input fields stay visible.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        setContent {
            BuroTheme {
                // The composable receives this activity directly.
                DeepLinkComposable(this)
            }
        }
    }
}
