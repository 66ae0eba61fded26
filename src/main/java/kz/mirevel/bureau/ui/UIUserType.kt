/*
 * Lists the two user kinds and maps each to its displayed Russian label.
 */
package kz.mirevel.bureau.ui

enum class UIUserType {
    employee,
    user;

    fun toStr() = when (this) {
        employee -> "Сотрудник"
        user -> "Пользователь"
    }
}
