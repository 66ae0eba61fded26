/*
 * Resolves the item at a list index, then returns its content type.
 */
package kz.mirevel.bureau.ui

internal class UserTypeContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<UIUserType>,
) : (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(items[p1])
}
