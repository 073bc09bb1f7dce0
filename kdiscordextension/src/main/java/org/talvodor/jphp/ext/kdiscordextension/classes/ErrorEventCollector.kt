/*
 * Wraps a downstream FlowCollector and tests each emitted value's runtime type before handing it
 * on.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.ErrorEvent

import kotlinx.coroutines.flow.FlowCollector

// Passes on only ErrorEvent values.
internal class ErrorEventCollector<T>(private val collector: FlowCollector<T>):
        FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values of any other type are dropped silently, and a match is forwarded unchanged.
        if(value is ErrorEvent) collector.emit(value = value)
    }
}
