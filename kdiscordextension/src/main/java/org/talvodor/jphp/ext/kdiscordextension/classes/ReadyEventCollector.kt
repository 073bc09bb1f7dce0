/*
 * Wraps a downstream collector and filters by runtime type, dropping non-matching values without
 * error.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.ReadyEvent
import kotlinx.coroutines.flow.FlowCollector

// Passes on only ReadyEvent values
class ReadyEventCollector(private val downstream: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is ReadyEvent) {
            downstream.emit(value)
        }
    }
}
