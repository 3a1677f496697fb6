package app.db.transaction

import kotlin.coroutines.CoroutineContext

/**
 * The database that a caller of TransactionRunner.execute hands in.
 */
interface RoomDatabaseLike {
    val isOpen: Boolean

    fun inTransaction(): Boolean

    fun queryDispatcher(): CoroutineContext

    fun transactionDispatcher(): CoroutineContext
}
