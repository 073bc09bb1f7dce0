/*
 * A Flow that wraps the collector in ReadyEventCollector on each collect, so only ReadyEvent
 * values reach it.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReadyEventFlow(private val upstream: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(ReadyEventCollector(collector))
    }
}
