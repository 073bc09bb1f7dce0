/*
 * Sits between a flow and its downstream collector and checks the runtime type of each emitted
 * value.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.DisconnectedEvent

import kotlinx.coroutines.flow.FlowCollector

// Passes on only DisconnectedEvent values.
internal class DisconnectedEventCollector<T>(private val collector: FlowCollector<T>):
        FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values of any other type are dropped without error, and a match suspends here until the
        // downstream emit returns.
        if(value is DisconnectedEvent) collector.emit(value = value)
    }
}
