package kz.mirevel.bureau.ui.theme

/** The capitalised names that some screens import; the same colours. */
val GrayBackground = grayBackground
val GreenText = greenText
val PrimaryText = primaryText
val SecondaryText = secondaryText
