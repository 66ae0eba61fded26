/*
 * Looks up the item at an index and returns the per-item key function's result.
 */
package kz.mirevel.bureau.ui

import kz.mirevel.bureau.core.network.model.PassLifeType

internal class DurationTypeKeyFn(
    private val key: (Any?) -> Any,
    private val items: Array<PassLifeType>,
) : (Int) -> Any {
    override fun invoke(p1: Int) = key(items[p1])
}
