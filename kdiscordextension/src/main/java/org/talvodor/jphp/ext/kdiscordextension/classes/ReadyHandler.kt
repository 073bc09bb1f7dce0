/*
 * On the ready event, sends the current activity to the client, hands the ready user to the
 * script's READY callback, then subscribes to user and activity events.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.DiscordEvent
import dev.cbyrne.kdiscordipc.core.event.impl.ReadyEvent
import org.talvodor.jphp.ext.kdiscordextension.classes.KDiscordObject.Events

internal class ReadyHandler(
    private val discord: KDiscordObject,
    private val user: UserObject
) {
    suspend operator fun invoke(event: ReadyEvent) {
        // updateActivity is called before setActivity reads discord.activity.
        discord.updateActivity()
        discord.ipc.activityManager.setActivity(discord.activity)

        if (discord.eventMap[Events.READY.toString().lowercase()] != null) {
            user.init(event.data.user)
            discord.eventMap[Events.READY.toString().lowercase()]!!.callAny(user.toArray())
        }

        // These subscriptions run after the callback returns and whether or not a READY callback
        // is registered.
        discord.ipc.subscribe(DiscordEvent.CurrentUserUpdate)
        discord.ipc.subscribe(DiscordEvent.ActivityJoinRequest)
        discord.ipc.subscribe(DiscordEvent.ActivityJoin)
        discord.ipc.subscribe(DiscordEvent.ActivityInvite)
        discord.ipc.subscribe(DiscordEvent.ActivitySpectate)
    }
}
