package com.galdafen.androidnotificationdsl.action

/**
 * Marks the receiver of a single action's configuration block.
 */
@DslMarker
@Target(AnnotationTarget.CLASS)
public annotation class NotificationActionMarker

/**
 * Marks the receiver that adds actions to a notification.
 */
@DslMarker
@Target(AnnotationTarget.CLASS)
public annotation class NotificationActionsMarker

/**
 * Marks the receivers that add and configure remote inputs.
 */
@DslMarker
@Target(AnnotationTarget.CLASS)
public annotation class RemoteInputMarker
