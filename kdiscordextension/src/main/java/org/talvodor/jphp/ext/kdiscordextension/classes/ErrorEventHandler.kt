/*
 * Hands each invoked event to the consumer in a new coroutine on the IPC scope and returns the
 * launched Job without waiting for it.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.KDiscordIPC
import dev.cbyrne.kdiscordipc.core.event.Event
import kotlinx.coroutines.launch

class ErrorEventHandler(
    private val ipc: KDiscordIPC,
    private val consumer: suspend (Event) -> Unit
) {

    suspend operator fun invoke(event: Event) = ipc.scope.launch {
        consumer(event)
    }

}
