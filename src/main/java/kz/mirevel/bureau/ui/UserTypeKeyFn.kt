/*
 * Looks up the item at an index and returns its key.
 */
package kz.mirevel.bureau.ui

internal class UserTypeKeyFn(
    private val key: (Any?) -> Any,
    private val items: List<UIUserType>,
) : (Int) -> Any {
    override fun invoke(p1: Int) = key(items[p1])
}
