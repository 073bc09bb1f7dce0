package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.KDiscordIPC
import dev.cbyrne.kdiscordipc.core.event.Event

import kotlinx.coroutines.launch

// Hands each event to the consumer in a new coroutine on the IPC scope.
internal class DisconnectedEventHandler(private val ipc: KDiscordIPC,
    private val consumer: suspend (event: Event) -> Unit): suspend (Event) -> Unit {
    /**
     * Returns once launched; the consumer runs later on the IPC scope and is not awaited.
     */
    override suspend operator fun invoke(event: Event) {
        ipc.scope.launch {
            DisconnectedEventLaunchBlock(consumer = consumer, event = event).invoke() }
    }
}
