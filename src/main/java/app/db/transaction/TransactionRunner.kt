/*
 * Runs a callable against the database on a suitable dispatcher, unless a transaction is already
 * open. A transaction interceptor stored in the coroutine context takes priority; otherwise read
 * work goes to the query dispatcher and other work to the transaction dispatcher.
 */
package app.db.transaction

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

class TransactionRunner {
    companion object TransactionExecutor {
        @JvmStatic
        suspend fun <R> execute(
            db: RoomDatabaseLike,
            inReadTransaction: Boolean,
            callable: Callable<R>
        ): R {
            // The callable is already inside an open transaction, so it runs on the current
            // coroutine without switching dispatchers.
            if (db.isOpen && db.inTransaction()) {
                return callable.call()
            }
            // use the transaction dispatcher, if available
            val context = coroutineContext[TransactionElement]?.transaction ?: if (inReadTransaction) {
                db.queryDispatcher()
            } else {
                db.transactionDispatcher()
            }
            // withContext suspends until the callable returns, then passes its result or exception
            // back to the caller.
            return withContext(context) { callable.call() }
        }
    }
}
