/*
 * A no-argument callback that, when invoked, marks its own user type as selected and clears any
 * previously selected user.
 */
package kz.mirevel.bureau.ui

import androidx.compose.runtime.MutableState

internal class UserTypeSelectAction(
    private val selectedType: MutableState<UIUserType?>,
    private val currentType: UIUserType,
    private val selectedUser: MutableState<UISelectedUser?>,
) : () -> Unit {
    override fun invoke() = select()

    private fun select() {
        selectedType.value = currentType
        selectedUser.value = null
    }
}
