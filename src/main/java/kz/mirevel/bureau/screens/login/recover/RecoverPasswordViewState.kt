/*
 * Show means the form is idle or finished; Loading means the SMS request is running.
 */
package kz.mirevel.bureau.screens.login.recover

sealed class RecoverPasswordViewState {
    object Show : RecoverPasswordViewState()
    object Loading : RecoverPasswordViewState()
}
