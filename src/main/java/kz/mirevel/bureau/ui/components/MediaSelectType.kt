/*
 * Lists three selection kinds: PHOTO, GALLERY and FILE.
 */
package kz.mirevel.bureau.ui.components

enum class MediaSelectType {
    PHOTO,
    GALLERY,
    FILE
}
