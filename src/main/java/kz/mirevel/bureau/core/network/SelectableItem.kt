/*
 * Requires only a string id from implementers.
 */
package kz.mirevel.bureau.core.network

interface SelectableItem {
    val id: String
}
