/*
 * Renders the More tab as a Scaffold whose top bar is filled from MoreViewModel and whose body
 * stacks a grid of rounded tiles above a full-width list row. Each tile or row takes a drawable
 * id, a string id and a click lambda, and most of these lambdas navigate to a generated
 * destination through the NavController passed to MoreScreen. The view model is resolved through
 * Koin, and its toast stream is collected for as long as the screen stays composed.
 */
package kz.mirevel.bureau.screens.more

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.ramcosta.composedestinations.navigation.navigate

import kz.mirevel.bureau.R
import kz.mirevel.bureau.LocalMainNavController
import kz.mirevel.bureau.destinations.AboutScreenDestination
import kz.mirevel.bureau.destinations.MyObjectsScreenDestination
import kz.mirevel.bureau.destinations.SettingsScreenDestination
import kz.mirevel.bureau.destinations.TrustedPersonsScreenDestination
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.primaryText

import org.koin.androidx.compose.koinViewModel

@Composable
fun MoreScreen(navController: NavController) {

    val context = LocalContext.current
    val viewModel: MoreViewModel = koinViewModel()

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves. Because collect suspends the whole time, each toast emitted in between is
    // handled with the Context read above.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { toast ->
            toast.handle(context)
        }
    }

    // The top-bar actions get their controller from LocalMainNavController rather than the
    // navController parameter used by the tiles, so the actions and the tiles can navigate through
    // different controllers.
    val mainNavController = LocalMainNavController.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { MoreTitle(viewModel) },
                actions = { MoreActions(viewModel, mainNavController) },
                backgroundColor = MaterialTheme.colors.background,
            )
        },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The grid comes first, then a 4dp gap, then the list rows, all stacked from the
                // top in a Column that does not scroll.
                GridTabs(navController)
                Spacer(Modifier.height(4.dp))
                LinearTabs(navController)
            }
        }
    )
}

@Composable
private fun LinearTabs(controller : NavController) {
    LinearTab(R.drawable.ic_about, R.string.about_app) {
        controller.navigate(AboutScreenDestination)
    }
    // Inset by 16dp on both sides and drawn only once, below the last list row.
    Divider(
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}

@Composable
private fun LinearTab(
    @DrawableRes iconId: Int,
    @StringRes titleId: Int,
    onClick: () -> Unit
) {
    // The click target is the whole Row, so taps on the icons or the title all trigger onClick.
    Row(
        modifier = Modifier.myClickable(
            onClick = onClick
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both icons have a null contentDescription, so accessibility services read only the title
        // text.
        Image(
            painterResource(iconId),
            contentDescription = null,
            modifier = Modifier.padding(16.dp),
        )
        // weight(1f) gives the title all the width left after the two icons, which keeps the
        // trailing icon pinned to the right edge.
        Text(
            stringResource(titleId),
            modifier = Modifier.weight(1f),
            color = primaryText,
            fontSize = 16.sp,
        )
        Icon(
            painterResource(R.drawable.ic_arrow_left),
            contentDescription = null,
            modifier = Modifier.padding(8.dp),
        )
    }
}

@Composable
private fun GridTab(
    modifier: Modifier,
    @DrawableRes iconId: Int,
    @StringRes titleId: Int,
    onClick: () -> Unit
) {
    // clip comes before border and myClickable, so everything the later modifiers draw stays
    // inside the 12dp rounded shape, and heightIn keeps tiles at least 96dp tall even when the
    // text is short.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, grayBackground, RoundedCornerShape(12.dp))
            .heightIn(min = 96.dp)
            .myClickable(
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painterResource(iconId),
            contentDescription = null,
            modifier = Modifier.padding(8.dp),
        )
        Text(
            stringResource(titleId),
            modifier = Modifier.padding(8.dp),
            color = primaryText,
            fontSize = 16.sp,
        )
    }
}

@Composable
private fun GridTabs(controller : NavController) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each tile has weight 1, so the tiles split the row width evenly. The inner paddings of
        // 4dp plus 4dp leave an 8dp gap between them, and the outer paddings leave 16dp at each
        // edge. On a 360dp-wide screen each slot is 180dp, and each tile is 180 − 20 = 160dp.
        Row(
            modifier = Modifier.padding(top =  16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            GridTab(
                Modifier
                    .weight(1f)
                    .padding(start = 16.dp, end = 4.dp),
                R.drawable.ic_templates,
                R.string.more_templates
            ) {}
            GridTab(
                Modifier
                    .weight(1f)
                    .padding(start = 4.dp, end = 16.dp),
                R.drawable.ic_objects,
                R.string.more_objects
            ) {
                controller.navigate(MyObjectsScreenDestination)
            }
        }
        // Rows after the first are spaced by 8dp, while the first row gets 16dp above it.
        Row(
            modifier = Modifier.padding(top =  8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A lone weighted tile fills the whole row minus 16dp on each side, for example 328dp
            // on a 360dp-wide screen.
            GridTab(
                Modifier
                    .weight(1f)
                    .padding(start = 16.dp, end = 16.dp),
                R.drawable.ic_settings,
                R.string.more_settings
            ) {
                controller.navigate(SettingsScreenDestination)
            }
        }
        Row(
            modifier = Modifier.padding(top =  8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            GridTab(
                Modifier
                    .weight(1f)
                    .padding(start = 16.dp, end = 16.dp),
                R.drawable.ic_trusted_persons,
                R.string.more_trusted_persons
            ) {
                controller.navigate(TrustedPersonsScreenDestination)
            }
        }

    }
}
