package com.galdafen.androidnotificationdsl.channels

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.os.Build
import androidx.annotation.RequiresApi
import com.galdafen.androidnotificationdsl.NotificationImportance

/**
 * Collects notification channels and channel groups. Nothing is registered here: the caller hands
 * [channels] and [groups] to the notification manager.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class NotificationChannels {

    private val channelList: MutableList<NotificationChannel> = mutableListOf()

    private val groupList: MutableList<NotificationChannelGroup> = mutableListOf()

    /**
     * The channels added with [channel], in the order they were added.
     */
    public val channels: List<NotificationChannel> get() = channelList

    /**
     * The channel groups collected so far. No function here adds one yet, so it stays empty.
     */
    public val groups: List<NotificationChannelGroup> get() = groupList

    /**
     * Creates a channel, adds it to [channels] and returns it.
     */
    public fun channel(
        id: String,
        name: CharSequence,
        importance: NotificationImportance = NotificationImportance.DEFAULT
    ): NotificationChannel =
        NotificationChannel(id, name, importance.intValue).also { channelList += it }
}
