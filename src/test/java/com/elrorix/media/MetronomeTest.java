/*
 * Runs the metronome extension with SoundPool shadowed by DecodingSoundPool. It counts beat events
 * and checks, through the shadow's playbacks, which sound played on which beat of each 4-beat bar.
 */
package com.elrorix.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import airhost.AirHost;
import airhost.DecodingSoundPool;

import com.elrorix.anes.media.MetronomeConfig;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodingSoundPool.class)
public class MetronomeTest {

    private final AirHost host = new AirHost();

    private int beats() {
        return Collections.frequency(host.context.events, "metronomeEvent runing");
    }

    @Test
    public void playsTheFirstSoundOnEachBarsFirstBeatAndTheSecondOnTheOthers() throws Exception {
        host.load(MetronomeConfig.class.getName());
        host.call("initialize");
        // Sound ids come back as 1 and 2 in load order, and each load records a completion event
        // with status 0.
        assertEquals("1", host.call("loadSound", "examples/tick.wav").toString());
        assertEquals("2", host.call("loadSound", "examples/tock.wav").toString());
        assertEquals(Arrays.asList("loadSoundCompletdEvent 0", "loadSoundCompletdEvent 0"), host.context.events);

        host.call("setSound", 1.0, 1.0, 0, 1.0);
        host.call("startMetronome", 1200, 4, 4); // 50 ms a beat
        Thread.sleep(600);
        host.call("stopMetronome");
        Thread.sleep(100);
        int beats = beats();
        // 600 ms at 50 ms a beat gives about 12 beats, and 6 leaves slack. After stop, the count
        // must stay fixed.
        assertTrue("beats " + beats, beats >= 6);
        Thread.sleep(200);
        assertEquals(beats, beats());

        ShadowSoundPool pool = Shadow.extract(Metronomer.soundPool);
        // Beats 1, 5, 9 and so on open a bar and play the tick. For example, 10 beats give (10 +
        // 3) / 4 = 3 ticks and 7 tocks.
        int bars = (beats + 3) / 4;
        assertEquals(bars, pool.getPathPlaybacks("examples/tick.wav").size());
        assertEquals(beats - bars, pool.getPathPlaybacks("examples/tock.wav").size());

        host.call("unloadSound", 1, false);
        host.call("unloadSound", 2, true);
        // After unloading with false and then true, the shared pool must be gone.
        assertNull(Metronomer.soundPool);
    }
}
