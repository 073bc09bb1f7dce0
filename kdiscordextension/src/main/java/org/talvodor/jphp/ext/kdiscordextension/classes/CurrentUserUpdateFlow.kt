/*
 * Wraps an upstream flow so that collecting it yields only CurrentUserUpdateEvent values, by
 * sending every upstream emission through CurrentUserUpdateCollector.
 */
package org.talvodor.jphp.ext.kdiscordextension.classes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentUserUpdateFlow(
    private val upstream: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(CurrentUserUpdateCollector(collector))
    }

}
