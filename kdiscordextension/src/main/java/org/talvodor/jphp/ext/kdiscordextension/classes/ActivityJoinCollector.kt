/*
 * Wraps a flow collector so that only ActivityJoinEvent values reach the downstream collector, and
 * every other value is dropped without error.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.ActivityJoinEvent
import kotlinx.coroutines.flow.FlowCollector

class ActivityJoinCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (value is ActivityJoinEvent) {
            downstream.emit(value)
        }
    }

}
