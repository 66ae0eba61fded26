/*
 * The three states of the pass screen: loading, failed with its cause, or loaded with the full
 * pass.
 */
package kz.mirevel.bureau.screens.passes.view

import kz.mirevel.bureau.core.network.model.FullPass

sealed class PassViewState {
    object Loading : PassViewState()
    data class Error(val throwable: Throwable) : PassViewState()
    data class PassLoaded(val pass: FullPass) : PassViewState()
}
