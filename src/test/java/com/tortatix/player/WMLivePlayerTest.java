/*
 * Robolectric tests of the live player that PlayerUtil builds in a bare activity, with every
 * listener call recorded as a string by WMVodPlayerTest.Recorder. Playback time is advanced with
 * WMVodPlayerTest.idle, so events the engine posts to the main looper show up only after that
 * call.
 */
package com.tortatix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tortatix.player.widget.WMLivePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WMLivePlayerTest {

    WMLivePlayer player;
    final List<String> events = new ArrayList<>();

    @Before
    public void createPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The player is created with one child, the video view that the rotation test reads back
        // as child 0.
        player = PlayerUtil.getInstance().createLivePlayer(activity);
        player.setPlayerListener(new WMVodPlayerTest.Recorder(events));
    }

    @Test
    public void liveStreamStartsPausesMutesAndStops() {
        assertEquals(1, player.getChildCount());
        assertEquals(0, player.startPlay("rtmp://live.stub.example/room/1"));
        assertTrue(player.isPlaying());
        // startPlay reports "start" at once; "loading" and the second "start" arrive only after
        // the looper runs.
        WMVodPlayerTest.idle(0);
        // the engine tells loading, then that the video plays: the page hears play, not a stop
        assertEquals(Arrays.asList("start", "loading", "start"), events);

        events.clear();
        player.pause(false);
        player.resume(false);
        player.pause(true);
        player.resume(true);
        player.setMute(true);
        player.setMute(false);
        // Each pause and resume reports once whatever its flag, and setMute reports nothing, so
        // only four events are listed.
        assertEquals(Arrays.asList("pause", "resume", "pause", "resume"), events);

        assertEquals(0, player.stopPlay());
        assertFalse(player.isPlaying());
        // Index 4 is the fifth event, the first after the four pause and resume calls.
        assertEquals("stop", events.get(4));
    }

    @Test
    public void badUrlsReachTheListenerAsErrors() {
        // An empty URL fails synchronously with -2 and reaches the listener as an error before any
        // looper step.
        assertEquals(-2, player.startPlay(""));
        assertEquals(Arrays.asList("error start play failed due to error code -2"), events);
        player.startPlay("file:///no/such/stream.flv");
        WMVodPlayerTest.idle(0);
        // Index 2 comes after the earlier -2 error and one more event; the unreadable file's error
        // arrives only once the looper runs.
        assertEquals("error stream can not be read", events.get(2));
        assertFalse(player.isPlaying());
    }

    @Test
    public void rotationSnapsDownAndReleaseStops() {
        View video = player.getChildAt(0);
        // Angles snap down to a multiple of 90, for example 359 gives 270; in these cases 720 and
        // -90 both give 0 instead of wrapping.
        int[][] cases = {{135, 90}, {200, 180}, {359, 270}, {720, 0}, {-90, 0}};
        for (int[] c : cases) {
            player.setRenderRotation(c[0]);
            assertEquals(c[1], video.getRotation(), 0f);
        }
        player.startPlay("https://live.stub.example/room/1.flv");
        player.release();
        assertFalse(player.isPlaying());
        WMVodPlayerTest.idle(0);
        // release right after startPlay leaves only the synchronous "start": neither the engine's
        // later events nor a "stop" are reported.
        assertEquals(Arrays.asList("start"), events);
    }
}
