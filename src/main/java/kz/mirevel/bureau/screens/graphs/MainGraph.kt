/*
 * Defines a navigation graph nested in the root graph; start = true marks its first destination.
 */
package kz.mirevel.bureau.screens.graphs

import com.ramcosta.composedestinations.annotation.NavGraph
import com.ramcosta.composedestinations.annotation.RootNavGraph

@RootNavGraph
@NavGraph @Retention(AnnotationRetention.RUNTIME) annotation class MainGraph(val start: Boolean = false)
