/*
 * Lists the two guest kinds with numeric ids; Jackson writes each one as its id (HUMAN as 1), and
 * toStr gives a Russian display label.
 */
package kz.mirevel.bureau.core.network.model

import com.fasterxml.jackson.annotation.JsonValue

enum class GuestType(val id: Long) {
    HUMAN(1),
    AUTO(2);

    fun toStr(): String {
        return when (this) {
            HUMAN -> "Физ лицо"
            AUTO -> "Авто/мототранспорт"
        }
    }

    @JsonValue
    fun getValue(): Long {
        return id
    }
}
