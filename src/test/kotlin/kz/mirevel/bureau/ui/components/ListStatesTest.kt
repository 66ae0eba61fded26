/*
 * Feeds ListStates a paging source that fails its first load, gives one row on the retried load,
 * and then fails its next page. It checks through the Compose test rule that an error row with
 * "Try again" appears, that clicking it loads the row, and that one retry row is left after the
 * second failure. The source's refresh counter is the only state kept between loads.
 */
package kz.mirevel.bureau.ui.components

import android.app.Application
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.compose.collectAsLazyPagingItems
import java.io.IOException
import kz.mirevel.bureau.support.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListStatesTest {
    @get:Rule
    val compose = createComposeRule()

    /** The first load fails, the retried one gives a row, and the next page fails: each failure without a message. */
    private val source = object : PagingSource<Int, String>() {
        var refreshes = 0
        override fun getRefreshKey(state: PagingState<Int, String>): Int? = null
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, String> = when {
            // Because of &&, refreshes++ runs only for refresh loads. The first refresh sees 0 and
            // fails, leaving refreshes at 1; the next sees 1 and gives the page with next key 2.
            // Every append or prepend falls to the error branch.
            params is LoadParams.Refresh && refreshes++ > 0 -> LoadResult.Page(listOf("First row"), null, 2)
            else -> LoadResult.Error(IOException())
        }
    }

    @Test
    fun aFailureWithoutAMessageShowsAnErrorRowWhoseRetryLoadsAgain() {
        compose.setContent {
            val items = remember { Pager(PagingConfig(pageSize = 1)) { source }.flow }.collectAsLazyPagingItems()
            LazyColumn {
                items(items.itemCount) { Text(items[it]!!) }
                ListStates(items)
            }
        }
        compose.waitForText("Try again")
        compose.onNodeWithText("Try again").performClick()
        compose.waitForText("First row")
        compose.waitForText("Try again")
        // Exactly one match is expected: the failed next page has its retry row, and the first
        // load's retry row must be gone.
        assertEquals(1, compose.onAllNodesWithText("Try again").fetchSemanticsNodes().size)
    }
}
