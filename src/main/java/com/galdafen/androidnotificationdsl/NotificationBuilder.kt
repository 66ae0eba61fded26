/*
 * Wraps one NotificationCompat.Builder created with the channel and small icon. Each property
 * setter stores the value in its field and forwards it to that builder at once, so build()
 * reflects every assignment made before it. A getter returns only the last value assigned through
 * this class.
 */
package com.galdafen.androidnotificationdsl

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat

/**
 * Configures one notification for [channelId] with [smallIcon], then [build]s it.
 */
public class NotificationBuilder(
    context: Context,
    channelId: String,
    @DrawableRes smallIcon: Int
) {

    /**
     * Internal, so code in this module can reach the builder directly; changes made on it that way
     * do not show in the properties below.
     */
    internal val builder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, channelId).setSmallIcon(smallIcon)

    public var contentTitle: CharSequence? = null
        set(value) {
            field = value
            builder.setContentTitle(value)
        }

    public var contentText: CharSequence? = null
        set(value) {
            field = value
            builder.setContentText(value)
        }

    /**
     * The time shown for the notification, in milliseconds since the epoch.
     */
    public var whenTime: Long = 0L
        set(value) {
            field = value
            builder.setWhen(value)
        }

    /**
     * Until assigned, COLOR_DEFAULT is only the field's value; the builder is not called with it.
     */
    @ColorInt
    public var color: Int = NotificationCompat.COLOR_DEFAULT
        set(value) {
            field = value
            builder.setColor(value)
        }

    public var colorized: Boolean = false
        set(value) {
            field = value
            builder.setColorized(value)
        }

    /**
     * Sent when the user taps the notification.
     */
    public var contentIntent: PendingIntent? = null
        set(value) {
            field = value
            builder.setContentIntent(value)
        }

    public fun build(): Notification = builder.build()
}
