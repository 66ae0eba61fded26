/*
 * App-wide constants for phone input, paging and OTP length.
 */
package kz.mirevel.bureau.core

object Constant {
    const val PHONE_MASK = "+#-###-###-##-##"
    const val PAGE_SIZE = 20
    const val OTP_CODE_LENGTH = 4
    /**
     * Counts the '#' digit slots in PHONE_MASK, which gives 11.
     */
    val PHONE_NUM_COUNT = PHONE_MASK.count { it == '#' }
}
