/*
 * Offers a horizontal row of chips, one per PassLifeType value, inside a titled card, and writes
 * the tapped value into the caller's state through the key, content type and item helpers.
 */
package kz.mirevel.bureau.ui

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.PassLifeType

/**
 * One chip per PassLifeType; a tap selects that life type.
 */
@Composable
fun SelectDurationType(
    selectedLifeType: MutableState<PassLifeType?>,
) {
    TitledCard(stringResource(R.string.pass_type)) {
        val types = PassLifeType.values()
        // The key lambda returns each entry's name, so every chip keeps a stable identity while
        // the row scrolls or recomposes.
        LazyRow {
            items(
                count = types.size,
                key = DurationTypeKeyFn({ (it as PassLifeType).name }, types),
                contentType = DurationTypeContentTypeFn(DurationTypeNullItemFn, types)
            ) { index ->
                DurationTypeItemContent(types, selectedLifeType)(this, index)
            }
        }
    }
}
