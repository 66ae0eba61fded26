/*
 * Resolves the item at a list index, then returns the per-item content-type function's result.
 */
package kz.mirevel.bureau.ui

import kz.mirevel.bureau.core.network.model.GuestType

internal class GuestTypeContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: Array<GuestType>,
) : (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(items[p1])
}
