/*
 * Tells whether the build type is exactly "release"; any other build type gives false.
 */
package kz.mirevel.bureau.utils

import kz.mirevel.bureau.BuildConfig

object BuildUtils {
    fun isRelease(): Boolean = BuildConfig.BUILD_TYPE == "release"
}
