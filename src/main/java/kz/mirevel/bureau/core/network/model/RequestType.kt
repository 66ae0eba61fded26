/*
 * Request kinds whose constant names equal the JSON type names registered on RequestData, each
 * with a display label.
 */
package kz.mirevel.bureau.core.network.model

enum class RequestType {
    create_pass,
    freeform,
    create_once_guest_pass_by_idcard;

    fun toStr() = when (this) {
        create_pass -> "Пропуск"
        freeform -> "Написать в УК"
        create_once_guest_pass_by_idcard -> "Гостевой пропуск"
    }
}
