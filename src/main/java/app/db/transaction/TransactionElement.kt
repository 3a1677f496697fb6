/*
 * Coroutine context element, found through its companion Key, that can carry an interceptor for
 * code run inside a transaction.
 */
package app.db.transaction

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal class TransactionElement : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<TransactionElement>
    override val key: CoroutineContext.Key<TransactionElement>
        get() = Key

    var transaction: ContinuationInterceptor? = null
}
