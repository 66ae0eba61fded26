/*
 * Carries a single flag for whether passes can be created.
 */
package kz.mirevel.bureau.core.network.model

data class VisibleOptions(
    val canCreatePasses: Boolean,
) : BaseModel()
