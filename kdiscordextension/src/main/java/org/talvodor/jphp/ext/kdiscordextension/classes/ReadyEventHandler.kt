package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.KDiscordIPC
import dev.cbyrne.kdiscordipc.core.event.Event

import kotlinx.coroutines.launch

// Hands each event to the consumer in a new coroutine on the IPC scope.
internal class ReadyEventHandler(private val ipc: KDiscordIPC,
    private val consumer: suspend (event: Event) -> Unit): suspend (Event) -> Unit {
    /**
     * Returns once the coroutine is launched and never waits for the consumer to finish.
     */
    override suspend operator fun invoke(event: Event) {
        ipc.scope.launch { ReadyEventLaunchBlock(consumer =
            consumer, event = event).invoke() }
    }
}
