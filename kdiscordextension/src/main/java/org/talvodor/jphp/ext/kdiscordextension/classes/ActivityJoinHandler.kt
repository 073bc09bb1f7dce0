/*
 * Handles an activity join event by logging it and then, if the owner's eventMap holds a callback
 * under the lowercased ACTIVITY_JOIN name, calling that callback with the join secret.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.ActivityJoinEvent

internal class ActivityJoinHandler(private val owner: KDiscordObject) {

    suspend operator fun invoke(event: ActivityJoinEvent) {
        println("The user has joined someone else's party!")

        if (owner.eventMap[KDiscordObject.Events.ACTIVITY_JOIN.toString().lowercase()] != null) {
            val invoker = owner.eventMap[KDiscordObject.Events.ACTIVITY_JOIN.toString().lowercase()]!!

            // The callback's return value is ignored.
            invoker.callAny(
                event.data.secret
            )
        }
    }

}
