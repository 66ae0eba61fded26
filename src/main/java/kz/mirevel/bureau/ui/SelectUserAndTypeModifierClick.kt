package kz.mirevel.bureau.ui

import androidx.compose.runtime.MutableState

/**
 * The click of one user type chip: the same selection as UserTypeSelectAction, so picking a type
 * also clears the chosen user.
 */
internal class SelectUserAndTypeModifierClick(
    selectedType: MutableState<UIUserType?>,
    currentType: UIUserType,
    selectedUser: MutableState<UISelectedUser?>,
) : () -> Unit by UserTypeSelectAction(selectedType, currentType, selectedUser)
