/*
 * Pass lifetime kinds, each given a Russian display label by toStr.
 */
package kz.mirevel.bureau.core.network.model

enum class PassLifeType {
    once,
    period;

    fun toStr() = when (this) {
        once -> "Разовый"
        period -> "Временный"
    }
}
