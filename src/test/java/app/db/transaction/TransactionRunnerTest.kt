/*
 * Checks which thread TransactionRunner.execute runs a Callable on. Each test builds a fake
 * RoomDatabaseLike whose query and transaction dispatchers are single-thread executors with named
 * threads. It calls execute inside runBlocking and compares the name of the thread the Callable
 * saw. All three executors are closed after every test.
 */
package app.db.transaction

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class TransactionRunnerTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own three executors, which
     * close() shuts down.
     */
    private val query = named("query")
    private val transaction = named("transaction")
    private val element = named("element")

    private fun named(name: String): ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { Thread(it, name) }.asCoroutineDispatcher()

    /**
     * isOpen and inTransaction are fixed at construction, so each case states exactly what the
     * runner will be told.
     */
    private fun db(open: Boolean, inTransaction: Boolean) = object : RoomDatabaseLike {
        override val isOpen = open
        override fun inTransaction() = inTransaction
        override fun queryDispatcher(): CoroutineContext = query
        override fun transactionDispatcher(): CoroutineContext = transaction
    }

    /**
     * The given context becomes runBlocking's context, which is how a TransactionElement reaches
     * execute.
     */
    private fun threadOf(db: RoomDatabaseLike, read: Boolean, context: CoroutineContext = EmptyCoroutineContext): String =
        runBlocking(context) {
            // kotlinx.coroutines debug mode appends " @coroutine#N" to thread names; cutting it
            // off turns "query @coroutine#2" into "query".
            TransactionRunner.execute(db, read, Callable { Thread.currentThread().name.substringBefore(" @coroutine") })
        }

    @After
    fun close() {
        listOf(query, transaction, element).forEach { it.close() }
    }

    @Test
    fun insideAnOpenTransactionTheCallableRunsInPlace() {
        val caller = Thread.currentThread().name
        // runBlocking runs on the calling thread, so a Callable run in place reports the test
        // thread's own name.
        assertEquals(caller, threadOf(db(open = true, inTransaction = true), read = false))
    }

    @Test
    fun readsUseTheQueryDispatcherAndWritesTheTransactionDispatcher() {
        assertEquals("query", threadOf(db(open = true, inTransaction = false), read = true))
        assertEquals("transaction", threadOf(db(open = true, inTransaction = false), read = false))
        // a closed database is never "in" a transaction, whatever it reports
        assertEquals("query", threadOf(db(open = false, inTransaction = true), read = true))
    }

    @Test
    fun theCallersTransactionElementWinsOnceItsInterceptorIsSet() {
        val unset = TransactionElement()
        // An element whose transaction field is unset changes nothing: the write still goes to the
        // transaction dispatcher.
        assertEquals("transaction", threadOf(db(true, false), read = false, context = unset))
        val set = TransactionElement().apply { this.transaction = element }
        // Once its transaction is set, even a read, which would otherwise use "query", runs on
        // that element's dispatcher.
        assertEquals("element", threadOf(db(true, false), read = true, context = set))
    }
}
