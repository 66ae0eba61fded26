/*
 * Contract for consuming events of type T, or any subtype of T.
 */
package kz.mirevel.bureau.base

interface EventHandler<in T> {
    fun obtainEvent(event: T)
}
