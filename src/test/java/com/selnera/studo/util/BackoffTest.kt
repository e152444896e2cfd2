/*
 * Times backoffExponential against a block that fails twice and succeeds on its third call, and
 * checks that the waits double: about 1 s, then about 2 s, each allowed 500 ms of slack.
 */
package com.selnera.studo.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BackoffTest {

    @Test
    fun exponentialBackoffRetriesWithDoublingWaitsUntilTheBlockSucceeds() {
        val callTimes = mutableListOf<Long>()
        val done = CountDownLatch(1)
        backoffExponential {
            callTimes += System.nanoTime()
            val success = callTimes.size == 3
            if (success) done.countDown()
            success
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // The latch opens on the third call; the extra 200 ms gives a wrongly scheduled fourth
        // call time to show up in the count.
        Thread.sleep(200)
        assertEquals("no call after the success", 3, callTimes.size)
        val firstWaitMs = (callTimes[1] - callTimes[0]) / 1_000_000
        val secondWaitMs = (callTimes[2] - callTimes[1]) / 1_000_000
        assertTrue("first wait $firstWaitMs ms", firstWaitMs in 1000..1500)
        assertTrue("second wait $secondWaitMs ms", secondWaitMs in 2000..2500)
    }
}
