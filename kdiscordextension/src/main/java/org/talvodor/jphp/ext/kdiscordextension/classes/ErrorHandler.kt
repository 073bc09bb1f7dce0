/*
 * Formats an IPC error event's code and message into a single string and passes it to the script's
 * ERROR callback; nothing happens without a registered callback.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.ErrorEvent
import org.talvodor.jphp.ext.kdiscordextension.classes.KDiscordObject.Events

internal class ErrorHandler(
    private val discord: KDiscordObject
) {
    suspend operator fun invoke(event: ErrorEvent) {
        if (discord.eventMap[Events.ERROR.toString().lowercase()] != null) {
            discord.eventMap[Events.ERROR.toString().lowercase()]!!.callAny(
                "ERROR IPC communication error (${event.data.code}): ${event.data.message}"
            )
        }
    }
}
