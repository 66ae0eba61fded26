/*
 * Review outcomes of a request, each with a Russian label from toStr.
 */
package kz.mirevel.bureau.core.network.model

enum class RequestStatus {
    created,
    accepted,
    rejected;

    fun toStr() = when (this) {
        created -> "На рассмотрении"
        accepted -> "Одобрен"
        rejected -> "Отклонен"
    }
}
