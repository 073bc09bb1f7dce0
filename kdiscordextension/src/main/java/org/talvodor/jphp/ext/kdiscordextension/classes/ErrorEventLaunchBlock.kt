/*
 * Pairs a consumer with one event, so invoking the object calls the consumer with that event.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.Event

internal class ErrorEventLaunchBlock(private val consumer: suspend (event: Event) -> Unit,
    private val event: Event) {
    suspend operator fun invoke() {
        // Exceptions from the consumer propagate to whoever invoked this block.
        consumer(event)
    }
}
