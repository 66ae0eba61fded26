@file:JvmName("ApiEmployeeKt")

package kz.mirevel.bureau.core.network.model

import kz.mirevel.bureau.ui.UISelectedUser

/**
 * Passes the employee itself into UISelectedUser.Employee, with no fields mapped.
 */
fun ApiEmployee.toUiSelectedUser(): UISelectedUser = UISelectedUser.Employee(this)
