/*
 * Maps a list index to its item, then applies the per-item content-type function to it.
 */
package kz.mirevel.bureau.ui

import kz.mirevel.bureau.core.network.model.PassLifeType

internal class DurationTypeContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: Array<PassLifeType>,
) : (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(items[p1])
}
