/*
 * Shows the about screen. The top bar has a back arrow whenever there is a screen to return to.
 * Below it, a column holds a large image, the app name and a version label. A long press on the
 * image navigates to the debug screen.
 */
package kz.mirevel.bureau.screens.about

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.R
import kz.mirevel.bureau.destinations.DebugScreenDestination
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText

@OptIn(ExperimentalFoundationApi::class)
@Composable
@Destination
fun AboutScreen(navController: NavController) {
    // backIcon yields null when this screen is the first on the back stack, so no arrow is shown
    // in that case.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(id = R.string.about_screen_title)) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }) {
        // The column fills the width, so horizontal centering places each child in the middle of
        // the screen.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // combinedClickable requires an onClick, so a no-op is supplied, and only a long press
            // reacts. The content description is null, so accessibility services do not announce
            // the image.
            Image(
                painter = painterResource(id = R.drawable.ic_about_big),
                modifier = Modifier
                    .padding(16.dp)
                    .combinedClickable(
                        onClick = { /** do nothing */ },
                        onLongClick = { navController.navigate(DebugScreenDestination) }
                    ),
                contentDescription = null
            )
            Text(
                text = stringResource(id = R.string.about_app_name),
                modifier = Modifier.padding(8.dp),
                color = primaryText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The version is a fixed literal rather than a value read at runtime, so it changes
            // only when this string is edited.
            Text(
                text = "v 1.0.47",
                color = secondaryText,
                fontSize = 16.sp
            )
        }
    }
}
