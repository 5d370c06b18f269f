/*
 * Exercises the stave player extension through AirHost. The JSON of two hands of timed notes is
 * parsed, loaded and played, and the tests count the status events the context records to check
 * firing, pause, resume, stop and completion. A last test drives the MIDI file player. Playback
 * runs on the extension's own threads, so the tests poll with await and then sleep briefly so that
 * any late duplicate has time to show.
 */
package com.elrorix.anes.stave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import airhost.AirHost;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidiStaveInterfaceTest {

    /** A right hand at 0, 100 and 200 ms and a left hand at 0, 300 and 600 ms. */
    private static final String HANDS = "[[{\"queuedTime\":0,\"note\":60},{\"queuedTime\":100,\"note\":64},"
            + "{\"queuedTime\":200,\"note\":67}],[{\"queuedTime\":0,\"note\":48},{\"queuedTime\":300,\"note\":43},"
            + "{\"queuedTime\":600,\"note\":48}]]";

    /**
     * The completion event expected once both hands have finished.
     */
    private static final String COMPLETE = "trace playNoteComplete >>>>>>>>>>>>>>>>>>";

    private final AirHost host = new AirHost();

    @Before
    public void load() throws Exception {
        host.load(MidiStaveInterface.class.getName());
    }

    private int count(String event) {
        return Collections.frequency(host.context.events, event);
    }

    private int completions() {
        return count(COMPLETE);
    }

    /**
     * jsonParser must answer true before parseLoadData and play; every playback test depends on
     * this order.
     */
    private void play() throws Exception {
        assertEquals("true", host.call("jsonParser", HANDS).toString());
        host.call("staveMidiPlayer", "parseLoadData");
        host.call("staveMidiPlayer", "play");
    }

    /** Waits until the event has come that many times, five seconds at most. */
    private void await(String event, int times) throws InterruptedException {
        // This polls every 5 ms. On timeout it returns without failing and leaves the assertions
        // that follow to report.
        for (int waited = 0; count(event) < times && waited < 5000; waited += 5) {
            Thread.sleep(5);
        }
    }

    @Test
    public void jsonParserAnswersFalseOnBadJson() throws Exception {
        assertEquals("false", host.call("jsonParser", "[[{\"queuedTime\":0").toString());
    }

    @Test
    public void playFiresBothHandsAndReportsTheCurrentEvent() throws Exception {
        play();
        // At the second right event about 100 ms have passed: right fired at 0 and 100 ms and left
        // at 0 ms, and left's next note at 300 ms has not come. That gives right, left, right.
        await("aneFireEvent right", 2);
        host.call("staveMidiPlayer", "pause");
        assertEquals(Arrays.asList("aneFireEvent right", "aneFireEvent left", "aneFireEvent right"),
                host.context.events);
        // The answer pairs 200.0 with the right note queued at 100, the last one fired before the
        // pause.
        assertEquals("[200.0, {\"queuedTime\":100,\"note\":64}]",
                host.call("getStaveMidiPlayCurrentEventsData", "getCurrentRightEvent").toString());
    }

    @Test
    public void bothHandsCompleteOnceAndTogether() throws Exception {
        play();
        // Left's last note at 600 ms ends playback. Each hand reports its own completion once, and
        // playNoteComplete comes only once, after both.
        await(COMPLETE, 1);
        Thread.sleep(50);
        assertEquals(1, count("trace rightNoteComplete >>>>>>>>>>>>>>>>>>"));
        assertEquals(1, count("trace leftNoteComplete >>>>>>>>>>>>>>>>>>"));
        assertEquals(3, count("aneFireEvent left"));
        assertEquals(1, completions());
    }

    @Test
    public void playAfterPauseResumesWherePaused() throws Exception {
        play();
        await("aneFireEvent right", 2);
        host.call("staveMidiPlayer", "pause");
        // Resuming fires only the notes not yet played, so each hand still totals three events and
        // there is one completion.
        host.call("staveMidiPlayer", "play");
        await(COMPLETE, 1);
        Thread.sleep(50);
        assertEquals(1, completions());
        assertEquals(3, count("aneFireEvent right"));
        assertEquals(3, count("aneFireEvent left"));
    }

    @Test
    public void playAfterStopStartsOver() throws Exception {
        play();
        await(COMPLETE, 1);
        Thread.sleep(50);
        host.call("staveMidiPlayer", "stop");
        // After stop, play starts again from the first note, so the counts double to six per hand
        // and two completions.
        host.call("staveMidiPlayer", "play");
        await(COMPLETE, 2);
        Thread.sleep(50);
        assertEquals(2, completions());
        assertEquals(6, count("aneFireEvent right"));
        assertEquals(6, count("aneFireEvent left"));
    }

    @Test
    public void midiFilePlayerLoadsPlaysAndSeeks() throws Exception {
        String player = "midiStave_MidiFilePlayer";
        assertEquals("true", host.call(player, "setup").toString());
        // A missing file answers false and records the failure event before the good file's
        // success event.
        assertEquals("false", host.call(player, "loadLoaclFile", "examples/missing.mid").toString());
        assertEquals("true", host.call(player, "loadLoaclFile", "examples/song.mid").toString());
        assertEquals(Arrays.asList("loadMidiEvent faild", "loadMidiEvent success"), host.context.events);
        assertEquals("true", host.call(player, "play").toString());
        host.waitFor(300);
        int position = Integer.parseInt(host.call(player, "getCurrentPosition").toString());
        // waitFor advances both real time and the main looper clock, so 300 ms of playback should
        // give a position of at least 300.
        assertTrue("position " + position, position >= 300);
        host.call(player, "pause");
        // Seeking while paused sets the position exactly; AirHost gives every media file 60000 ms,
        // so 5000 is in range.
        assertEquals("true", host.call(player, "seekTo", 5000).toString());
        assertEquals("5000", host.call(player, "getCurrentPosition").toString());
        assertEquals("true", host.call(player, "play").toString());
        assertEquals("true", host.call(player, "release").toString());
    }
}
