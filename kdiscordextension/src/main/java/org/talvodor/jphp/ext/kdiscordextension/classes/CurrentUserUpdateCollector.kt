/*
 * Wraps a flow collector so that only CurrentUserUpdateEvent values are passed downstream, and
 * values of any other type are dropped without error.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import dev.cbyrne.kdiscordipc.core.event.impl.CurrentUserUpdateEvent
import kotlinx.coroutines.flow.FlowCollector

class CurrentUserUpdateCollector(
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (value is CurrentUserUpdateEvent) {
            downstream.emit(value)
        }
    }

}
