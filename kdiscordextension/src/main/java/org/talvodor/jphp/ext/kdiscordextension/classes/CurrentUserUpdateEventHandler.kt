/*
 * Hands each event to a suspending consumer in a new coroutine on the IPC scope, so the collector
 * calling invoke never waits for it.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.KDiscordIPC
import dev.cbyrne.kdiscordipc.core.event.Event
import kotlinx.coroutines.launch

class CurrentUserUpdateEventHandler(
    private val ipc: KDiscordIPC,
    private val consumer: suspend (Event) -> Unit
) {

    /**
     * Does not wait for consumer; the returned Job runs on ipc.scope.
     */
    suspend operator fun invoke(event: Event) = ipc.scope.launch {
        consumer(event)
    }

}
