package com.galdafen.androidnotificationdsl.action

/**
 * Marks parts of the DSL whose shape may still change. Using them needs an explicit opt-in.
 */
@RequiresOptIn(
    message = "This part of the notification DSL is experimental and may change.",
    level = RequiresOptIn.Level.ERROR
)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
public annotation class ExperimentalAndroidNotificationDsl
