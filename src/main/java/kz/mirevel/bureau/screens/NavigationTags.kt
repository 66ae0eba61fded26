/*
 * Holds string keys shared between screens, each set to the same text as its constant name.
 */
package kz.mirevel.bureau.screens

object NavigationTags {

    const val STATE_RELOAD_PROFILE = "STATE_RELOAD_PROFILE"

    const val STATE_RELOAD_TRUSTED_PERSONS = "STATE_RELOAD_TRUSTED_PERSONS"

    const val STATE_RELOAD_PASS = "STATE_RELOAD_PASS"
}
