/*
 * Compose helper for a snapshot list that survives recomposition.
 */
package kz.mirevel.bureau.ext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The list is built once per call site; later arguments are ignored.
 */
@Composable
fun <T> rememberMutableStateListOf(vararg elements: T): SnapshotStateList<T> =
    remember { mutableStateListOf(*elements) }
