/*
 * Handles an IPC disconnect by launching a background reconnect attempt and then calling the
 * script's DISCONNECTED callback, if any, with no arguments.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.DisconnectedEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.talvodor.jphp.ext.kdiscordextension.classes.KDiscordObject.Events

internal class DisconnectedHandler(
    private val discord: KDiscordObject
) {
    suspend operator fun invoke(event: DisconnectedEvent) {
        // Reconnect after a short pause unless the disconnect was requested by the caller
        GlobalScope.launch {
            // The flag is read inside the launched coroutine, so its value at that moment decides
            // whether to reconnect.
            if (!discord.isManuallyDisconnect) {
                Thread.sleep(1000)
                discord.ipc.connect()
            }
        }

        // launch returns at once, so this callback runs without waiting for the reconnect.
        if (discord.eventMap[Events.DISCONNECTED.toString().lowercase()] != null) {
            discord.eventMap[Events.DISCONNECTED.toString().lowercase()]!!.callAny()
        }
    }
}
