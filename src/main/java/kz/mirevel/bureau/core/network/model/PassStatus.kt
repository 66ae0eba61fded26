/*
 * Lifecycle states a pass can report, each given a Russian label by toStr for display in history
 * events.
 */
package kz.mirevel.bureau.core.network.model

enum class PassStatus {
    created,
    enter_territory,
    exit_territory,
    expired,
    closed,
    exit_checkpoint;

    /**
     * The when expression covers every constant, so adding a state without a label fails to
     * compile.
     */
    fun toStr() = when (this) {
        exit_territory -> "Вне территории"
        enter_territory -> "На территории"
        expired -> "Истек"
        closed -> "Закрыт"
        created -> "Создан"
        exit_checkpoint -> "Выход из внутреннего КПП"
    }
}
