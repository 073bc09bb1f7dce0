/*
 * Handles an activity invite by logging it and looking up the owner's callback under the
 * lowercased ACTIVITY_INVITE name; the invite is accepted only if that callback approves it.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.ActivityInviteEvent

internal class ActivityInviteHandler(private val owner: KDiscordObject) {

    suspend operator fun invoke(event: ActivityInviteEvent) {
        println("We have been invited to join ${event.data.user.username}'s party! (${event.data.activity.party.id})")

        if (owner.eventMap[KDiscordObject.Events.ACTIVITY_INVITE.toString().lowercase()] != null) {
            val invoker = owner.eventMap[KDiscordObject.Events.ACTIVITY_INVITE.toString().lowercase()]!!

            // The callback gets only the party id, and its result, converted with toBoolean,
            // decides whether acceptInvite runs.
            val invite = invoker.callAny(
                event.data.activity.party.id
            ).toBoolean()

            if (invite) {
                // Accept invite via event.
                owner.ipc.activityManager.acceptInvite(event.data)
            }
        }
    }

}
