/*
 * Presents a source flow filtered to ErrorEvent values by routing every collection through
 * ErrorEventCollector.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ErrorEventFlow(private val source: Flow<Any>): Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        // No state is kept here, so each collect call runs its own collection of the source.
        source.collect(collector = ErrorEventCollector<Any>(collector = collector))
    }
}
