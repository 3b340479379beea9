package com.norteria.smarton

import android.database.sqlite.SQLiteConstraintException
import com.norteria.smarton.data.roomdb.RoomInstance
import com.norteria.smarton.data.roomdb.model.PushInfo
import com.norteria.smarton.data.roomdb.model.SmartTalkInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoomDaoTest {

    private lateinit var db: RoomInstance

    @Before
    fun setUp() {
        db = RoomInstance.getInstance(RuntimeEnvironment.getApplication())!!
    }

    @After
    fun tearDown() = resetAppStatics()

    /** Room refuses queries on the main thread: runs the block on another and hands back its result or failure. */
    private fun <T> offMain(block: () -> T): Result<T> {
        var result: Result<T>? = null
        // join() makes the worker's write to result visible here, so result is always set once
        // join returns.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!
    }

    @Test
    fun pushInfoGivesLatestRowOfItsSeq() {
        // Both rows share seq "7", so a later read must pick one of them by recency.
        offMain { listOf("A", "B").forEach { db.pushInfoDao().insert(PushInfo("7", it)) } }.getOrThrow()
        assertEquals("B", offMain { db.pushInfoDao().getPushInfo("7").pushType }.getOrThrow())
    }

    private fun talk(id: String, type: String, sort: Int, cnt: Int = 0) = SmartTalkInfo(id, "nick", type, "T", cnt, 0, 0, 0, sort)

    @Test
    fun smartTalkRowsAreKeyedByIdAndTypeAndListedInOrder() {
        val dao = db.smartTalkInfoDao()
        offMain { listOf(talk("a1", "2", 1), talk("a1", "1", 2), talk("a2", "1", 1)).forEach { dao.insertSmartTalkInfo(it) } }.getOrThrow()
        // Same analId and type as an existing row but a different sort still fails, so the key is
        // the (analId, smartTalkType) pair.
        assertTrue(offMain { dao.insertSmartTalkInfo(talk("a1", "1", 9)) }.exceptionOrNull() is SQLiteConstraintException)
        offMain { dao.update(talk("a1", "1", 2, cnt = 5)) }.getOrThrow()

        var list: List<SmartTalkInfo>? = null
        // The LiveData delivers its first value asynchronously, and waitFor blocks until that has
        // happened.
        dao.getSmartTalkListRoom().observeForever { list = it }
        waitFor { list != null }
        // The order is what the DAO query yields, and cnt 5 shows the update hit the (a1, "1") row
        // only.
        assertEquals(listOf(Triple("a2", "1", 0), Triple("a1", "1", 5), Triple("a1", "2", 0)),
            list!!.map { Triple(it.analId, it.smartTalkType, it.cnt) })
    }
}
