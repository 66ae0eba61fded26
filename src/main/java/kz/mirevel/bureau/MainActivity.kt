package kz.mirevel.bureau

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.interactor.Unauthorizer
import kz.mirevel.bureau.ui.theme.BuroTheme
import org.koin.android.ext.android.inject

class MainActivity : ComponentActivity() {

    private val unauthorizer: Unauthorizer by inject()
    private val notificationInteractor: NotificationInteractor by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inside let, `this` is still the activity, so the log shows both the activity instance
        // and the intent it was launched with.
        intent.let { logger.debug("onCreate $this, intent $it") }
        // The window resizes when the soft keyboard opens, so input fields stay visible instead of
        // being covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setContent {
            BuroTheme {
                MainComposable(unauthorizer, this)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logger.debug("onNewIntent from activity $this")
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy $this")
    }
}
