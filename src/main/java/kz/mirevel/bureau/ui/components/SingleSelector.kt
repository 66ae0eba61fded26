/*
 * Renders a titled single-choice list in two overloads that differ only in where each item's label
 * comes from: a mapper function or the first element of a pair. Both draw a bold title row and a
 * divider, then an optional search field, then a lazy column of rows, each with a clickable label
 * and a radio button. Neither overload writes to the passed state. A tap only calls onSelected,
 * and the radio marks whichever item equals the state's current value, so the caller must update
 * that state for the mark to move.
 */
package kz.mirevel.bureau.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.theme.primaryText

@Composable
fun <T> SingleSelector(
    title: String,
    items: List<T>,
    state: MutableState<T?>?,
    onSelected: (T) -> Unit,
    nameMapper: (T) -> String,
    onClose: () -> Unit,
    searchable: Boolean = false
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(16.dp),
            color = primaryText,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    Divider()

    // The query is remembered in composition, so it survives recomposition but starts empty again
    // whenever the selector re-enters composition.
    var searchQuery by remember {
        mutableStateOf("")
    }

    // Without the flag no field is shown, so the query stays empty and the filter below passes
    // every item.
    if (searchable)
        TextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Search") },
            colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.White)
        )

    LazyColumn {
        // Filtering reruns on each recomposition and matches anywhere in the mapped name, ignoring
        // case. For example, the query "ar" keeps "Karaganda" and "ARAL" but drops "Oral".
        items(items.filter { searchQuery.isEmpty() || nameMapper(it).contains(searchQuery, true) }) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = nameMapper(it),
                    modifier = Modifier
                        .myClickable { onSelected(it) }
                        .padding(16.dp)
                        .weight(1f),
                    color = primaryText,
                    fontSize = 16.sp,
                )
                // The mark is decided by equals against the state's value. A null state or a null
                // value marks nothing, and several equal items would all be marked.
                RadioButton(selected = it == state?.value, onClick = { onSelected(it) })
            }
            Divider()
        }
    }

}

/**
 * Same as the SingleSelector above, but each item carries its label as the first element of the pair.
 */
@Composable
fun <T> SingleSelector(
    title: String,
    items: List<Pair<String, T>>,
    state: MutableState<T>?,
    onSelected: (T) -> Unit,
    onClose: () -> Unit,
    searchable: Boolean = false
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(16.dp),
            color = primaryText,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    Divider()

    var searchQuery by remember {
        mutableStateOf("")
    }

    if (searchable)
        TextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Search") },
            colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.White)
        )

    LazyColumn {
        // Only the label in first is searched; the value in second is never matched against the
        // query.
        items(items.filter { searchQuery.isEmpty() || it.first.contains(searchQuery, true) }) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = it.first,
                    modifier = Modifier
                        .myClickable { onSelected(it.second) }
                        .padding(16.dp)
                        .weight(1f),
                    color = primaryText,
                    fontSize = 16.sp,
                )
                // This compares the pair's value, not its label, so two entries with different
                // labels but equal values both show as selected.
                RadioButton(selected = it.second == state?.value, onClick = { onSelected(it.second) })
            }
            Divider()
        }
    }

}
