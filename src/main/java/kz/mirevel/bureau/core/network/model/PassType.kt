/*
 * Kinds of pass, keyed by employee or vehicle; no display label is defined here.
 */
package kz.mirevel.bureau.core.network.model

enum class PassType {
    employee,
    vehicle
}
