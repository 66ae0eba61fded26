package kz.mirevel.bureau.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.PassLifeType
import kz.mirevel.bureau.ui.theme.secondaryText

/**
 * One chip per PassLifeType; a tap selects that life type.
 */
@Composable
fun SelectDurationType(
    selectedLifeType: MutableState<PassLifeType?>,
) {
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color = Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
    ) {
        Text(
            text = stringResource(R.string.pass_type),
            color = secondaryText,
            fontSize = 12.sp,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        val types = PassLifeType.values()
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
