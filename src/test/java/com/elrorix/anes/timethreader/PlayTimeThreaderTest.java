/*
 * Checks the timer extension's threads by counting "<code> runing" status events. A repeating
 * timer fires until it is stopped, a single hand fires once, and a synchronized start fires one
 * shared event when both periods match or one event per hand when they differ.
 */
package com.elrorix.anes.timethreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import airhost.AirHost;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeThreaderTest {

    private final AirHost host = new AirHost();

    @Before
    public void load() throws Exception {
        host.load(PlayTimeThreader.class.getName());
    }

    /**
     * Each timer reports its event code with the level "runing", so the count matches only that
     * exact string.
     */
    private int count(String code) {
        return Collections.frequency(host.context.events, code + " runing");
    }

    @Test
    public void timeStartRepeatsUntilTimeStop() throws Exception {
        host.call("PlayHighTimerThread", "timeStart", 20);
        Thread.sleep(200);
        // At 20 ms a tick, 200 ms should give at least 3 firings. After stopping and 50 ms of
        // settling, the count must not grow over another 100 ms.
        host.call("PlayHighTimerThread", "timeStop", true);
        Thread.sleep(50);
        int fired = count("timeThreadEvent");
        assertTrue("fired " + fired, fired >= 3);
        Thread.sleep(100);
        assertEquals(fired, count("timeThreadEvent"));
    }

    @Test
    public void leftStartFiresOnce() throws Exception {
        host.call("PlayHighTimerThread", "leftStart", 10);
        // 150 ms covers many 10 ms periods, yet exactly one event is expected.
        Thread.sleep(150);
        assertEquals(1, count("leftPlayThreadEvent"));
    }

    @Test
    public void synStartWithEqualPeriodsFiresOneSharedEvent() throws Exception {
        host.call("PlayHighTimerThread", "synStart", 10, 10);
        Thread.sleep(150);
        assertEquals(1, count("synPlayThreadEvent"));
        assertEquals(0, count("leftPlayThreadEvent") + count("rightPlayThreadEvent"));
    }

    @Test
    public void synStartWithUnequalPeriodsFiresEachHand() throws Exception {
        // Different periods give each hand its own single event and no shared one.
        host.call("PlayHighTimerThread", "synStart", 10, 20);
        Thread.sleep(150);
        assertEquals(0, count("synPlayThreadEvent"));
        assertEquals(1, count("rightPlayThreadEvent"));
        assertEquals(1, count("leftPlayThreadEvent"));
    }
}
