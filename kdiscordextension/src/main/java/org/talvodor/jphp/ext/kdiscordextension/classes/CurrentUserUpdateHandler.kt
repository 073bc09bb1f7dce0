/*
 * Forwards a current-user update to the script callback stored under the lowercased
 * CURRENT_USER_UPDATE key, after loading the new data into the shared UserObject.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.CurrentUserUpdateEvent
import org.talvodor.jphp.ext.kdiscordextension.classes.KDiscordObject.Events

internal class CurrentUserUpdateHandler(
    private val discord: KDiscordObject,
    private val user: UserObject
) {
    suspend operator fun invoke(event: CurrentUserUpdateEvent) {
        // With no callback registered the event is dropped and user keeps its previous data.
        if (discord.eventMap[Events.CURRENT_USER_UPDATE.toString().lowercase()] != null) {
            user.init(event.data)
            discord.eventMap[Events.CURRENT_USER_UPDATE.toString().lowercase()]!!.callAny(user.toArray())
        }
    }
}
