/*
 * Joins the library's direction spec with a Unit-typed destination for argument-free screens.
 */
package kz.mirevel.bureau.destinations

import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

interface DirectionDestination : DirectionDestinationSpec, TypedDestination<Unit>
