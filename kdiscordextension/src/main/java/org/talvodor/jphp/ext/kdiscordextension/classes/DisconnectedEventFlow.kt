/*
 * Presents a source flow filtered to DisconnectedEvent values by routing every collection through
 * DisconnectedEventCollector.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DisconnectedEventFlow(private val source: Flow<Any>): Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        // Each collect call starts its own collection of the source, and this wrapper keeps no
        // state between calls.
        source.collect(collector = DisconnectedEventCollector<Any>(collector = collector))
    }
}
