/*
 * Robolectric tests of the on-demand player view that PlayerUtil builds, attached full size to a
 * RelativeLayout of a visible activity. The engine takes its clip length in seconds from the
 * liteav.duration system property, which some tests set and the @After method clears; without it
 * the expected totals are 30 s. Views are looked up by resource entry name through ViewId,
 * drawables are read back as resource names, time moves in 100 ms steps through idle, and listener
 * and close-button calls are recorded as strings in two lists that the assertions compare.
 */
package com.tortatix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tortatix.player.common.PlayerListener;
import com.tortatix.player.model.VideoControllerListBean;
import com.tortatix.player.widget.ViewId;
import com.tortatix.player.widget.WMVodPlayer;
import com.tortatix.player.widget.vod.IVodBtnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowSeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WMVodPlayerTest {

    static final String URL = "https://video.stub.example/clip.mp4";

    Activity activity;
    WMVodPlayer player;
    final List<String> events = new ArrayList<>();
    final List<String> buttons = new ArrayList<>();

    /** A player full size in a RelativeLayout of a shown activity, as the dialogs attach it. */
    @Before
    public void showPlayer() {
        // visible() lets the views be laid out and measured, which the drag and float-window tests
        // rely on through getHeight and getMeasuredWidth.
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        player = PlayerUtil.getInstance().createVodPlayer(activity);
        player.setPlayerListener(new Recorder(events));
        player.setVodCloseClickListener(new IVodBtnClickListener() {
            @Override
            public void close() {
                buttons.add("close");
            }

            @Override
            public void floatWindow(boolean open) {
                buttons.add("float " + open);
            }
        });
        // -1 by -1 is MATCH_PARENT on both axes; the float-window test expects the width to return
        // to -1 on restore.
        root.addView(player, new RelativeLayout.LayoutParams(-1, -1));
        // Runs the main-looper work queued while the player was attached, so each test starts from
        // a settled view.
        idle(0);
    }

    @After
    public void defaultDuration() {
        // Clearing the property restores the 30 s default that later tests assume.
        System.clearProperty("liteav.duration");
    }

    @Test
    public void startPlayShowsTitleAndRunsToTheEnd() {
        System.setProperty("liteav.duration", "3");
        assertTrue(player.getChildAt(0) instanceof TXCloudVideoView);
        // Child 2 is the lock ImageView that the overlay test taps, laid out 28 px wide.
        assertEquals(28, player.getChildAt(2).getLayoutParams().width);

        PlayerUtil.getInstance().startPlay(player, URL, "Trailer", "HD", null);
        assertEquals("Trailer", text("wp_tv_title"));
        assertEquals("HD", text("wp_tv_definition"));
        idle(0);
        assertEquals(Arrays.asList("start", "loading", "start"), events);
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());
        assertEquals("wp_act_play_pause", image("wp_iv_play"));

        // After 1 s of a 3 s clip the bar reads 33, that is 1/3 of 100 truncated.
        idle(1000);
        assertEquals("00:01/00:03", text("wp_tv_duration"));
        assertEquals(33, seekBar().getProgress());
        idle(2000);
        assertEquals("complete", events.get(events.size() - 1));
        assertEquals(WMVodPlayer.STATE_COMPLETED, player.getCurrentState());
        // Completion sets the bar to 100 and the play button back to its start icon.
        assertEquals(100, seekBar().getProgress());
        assertEquals("wp_act_play_start", image("wp_iv_play"));
    }

    @Test
    public void playButtonPausesResumesAndReplaysWhenCompleted() {
        System.setProperty("liteav.duration", "2");
        player.startPlay(URL);
        idle(0);
        view("wp_iv_play").performClick();
        assertEquals(WMVodPlayer.STATE_PAUSED, player.getCurrentState());
        assertEquals("wp_act_play_start", image("wp_iv_play"));
        // Five seconds pass while paused and the label still reads 00:00/00:00, so no progress
        // tick ran after the start.
        idle(5000);
        assertEquals("00:00/00:00", text("wp_tv_duration"));

        view("wp_iv_play").performClick();
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());
        assertEquals("wp_act_play_pause", image("wp_iv_play"));
        idle(2000);
        assertEquals(WMVodPlayer.STATE_COMPLETED, player.getCurrentState());

        events.clear();
        // Tapping play when completed starts again from 0: one "start" event, then 00:01 after 1
        // s.
        view("wp_iv_play").performClick();
        idle(0);
        assertEquals(Arrays.asList("start"), events);
        idle(1000);
        assertEquals("00:01/00:02", text("wp_tv_duration"));
    }

    @Test
    public void releasingTheSeekBarSeeksToItsShareAndResumes() {
        player.startPlay(URL);
        idle(0);
        player.pause(false);
        // Progress 50 of a 30 s clip seeks to 15 s and resumes, so 1 s later the label reads
        // 00:16.
        seekBar().setProgress(50);
        ((ShadowSeekBar) Shadow.extract(seekBar())).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar());
        assertTrue(player.isPlaying());
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());
        assertEquals("resume", events.get(events.size() - 1));
        idle(1000);
        assertEquals("00:16/00:30", text("wp_tv_duration"));
    }

    @Test
    public void overlaysHideAfterFourSecondsAndTheLockKeepsThemDown() {
        player.startPlay(URL);
        // The overlays hide 4 s after the start: still visible at 3.9 s, gone at 4.0 s.
        idle(3900);
        assertEquals(View.VISIBLE, view("wp_ll_header").getVisibility());
        idle(100);
        assertEquals(View.GONE, view("wp_ll_header").getVisibility());
        assertEquals(View.GONE, view("wp_rl_play_info").getVisibility());

        ImageView lock = (ImageView) player.getChildAt(2);
        // The lock is hidden along with the overlays, yet performClick still runs its listener.
        assertEquals(View.GONE, lock.getVisibility());
        lock.performClick();
        assertEquals("wp_act_play_lock", image(lock));
        idle(100);
        // While locked, the header stays gone; unlocking shows it again and swaps the icon.
        assertEquals(View.GONE, view("wp_ll_header").getVisibility());
        lock.performClick();
        assertEquals(View.VISIBLE, view("wp_ll_header").getVisibility());
        assertEquals("wp_act_play_unlock", image(lock));
    }

    @Test
    public void chooserSetsTheRateAndSwitchesDefinitionAtThePosition() {
        List<VideoControllerListBean> list = Arrays.asList(
            new VideoControllerListBean.Builder(1).setDefinitionAddressList(URL).setContent("SD").build(),
            new VideoControllerListBean.Builder(1).setDefinitionAddressList(URL + "?hd").setContent("HD").build());
        PlayerUtil.getInstance().startPlay(player, URL, "Trailer", "SD", list);
        idle(6000);

        view("wp_tv_rate").performClick();
        ListView rows = (ListView) view("wp_lv_setting");
        // The rate chooser lists six rows, with 2.0X first; before any pick, row 3 is drawn in
        // 0xFFC50000 and row 0 in white.
        assertEquals(6, rows.getAdapter().getCount());
        TextView fast = (TextView) rows.getAdapter().getView(0, null, rows);
        assertEquals("2.0X", fast.getText().toString());
        assertEquals(0xFFFFFFFF, fast.getCurrentTextColor());
        assertEquals(0xFFC50000, ((TextView) rows.getAdapter().getView(3, null, rows)).getCurrentTextColor());
        fast.performClick();
        assertEquals("2.0X", text("wp_tv_rate"));
        assertEquals(View.VISIBLE, view("wp_tv_rate_tips").getVisibility());
        // 6 s at normal rate plus 1 s at 2.0X is 8 s of clip, so 00:08.
        idle(1000);
        assertEquals("00:08/00:30", text("wp_tv_duration"));
        idle(1000);
        // The rate tip shown on the pick is gone 2 s later.
        assertEquals(View.GONE, view("wp_tv_rate_tips").getVisibility());

        view("wp_tv_definition").performClick();
        assertEquals(2, rows.getAdapter().getCount());
        rows.getAdapter().getView(1, null, rows).performClick();
        assertEquals("HD", text("wp_tv_definition"));
        // This status text appears on the switch, and the idle(0) after it hides it.
        assertEquals("切换中,请稍后...", text("wp_tv_video_status"));
        idle(0);
        assertEquals(View.GONE, view("wp_tv_video_status").getVisibility());
        idle(1000);
        // 10 s of 30 is bar 33, so the new address starts at 9.9 s, still at 2.0X
        assertEquals("00:11/00:30", text("wp_tv_duration"));
    }

    @Test
    public void verticalDragsSetBrightnessOnTheLeftAndVolumeOnTheRight() {
        View surface = view("wp_player_container");
        // Brightness starts at 125/255 and rises by the drag distance over a third of the surface
        // height, so a 30 px upward drag at x = 10 adds 30/third.
        int third = surface.getHeight() / 3;
        drag(surface, 10, 30);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertEquals(125 / 255f + 30f / third, brightness, 0.001f);
        assertEquals("wp_act_play_brightness", image("wp_iv_change_status"));
        // The progress bar shows brightness as a percentage, truncated.
        assertEquals((int) (brightness * 100), ((ProgressBar) view("wp_pb_change_progress")).getProgress());
        assertEquals(View.VISIBLE, view("wp_ll_change_status").getVisibility());
        // The change panel hides 2 s after the drag.
        idle(2000);
        assertEquals(View.GONE, view("wp_ll_change_status").getVisibility());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 3, a downward drag of a third of the height on the right side
        // brings the music stream to 0 and shows the mute icon.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        drag(surface, surface.getWidth() - 10, -third);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("wp_act_play_volume_mute", image("wp_iv_change_status"));
    }

    @Test
    public void floatWindowShrinksDragsWithinItsBoundsAndRestores() {
        player.startPlay(URL);
        idle(0);
        int w = player.getMeasuredWidth();
        int h = player.getMeasuredHeight();
        view("wp_iv_float_window").performClick();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
        // The float window is 280 by 158 px, placed 6 px from the right and 106 px from the bottom
        // of the full-size layout.
        assertEquals(280, lp.width);
        assertEquals(158, lp.height);
        assertEquals(w - 280 - 6, lp.leftMargin);
        assertEquals(h - 158 - 106, lp.topMargin);
        assertEquals(View.VISIBLE, view("wp_fl_float_window_mask").getVisibility());
        assertEquals(Arrays.asList("float true"), buttons);

        View.OnTouchListener drag = shadowOf(player).getOnTouchListener();
        // A 1000 px drag clamps the margins to the parent's size less the window, and a -2000 px
        // drag clamps them to 0.
        touch(drag, 10, 10, 10 + 1000, 10 + 1000);
        assertEquals(w - 280, lp.leftMargin);
        assertEquals(h - 158, lp.topMargin);
        touch(drag, 10, 10, 10 - 2000, 10 - 2000);
        assertEquals(0, lp.leftMargin);
        assertEquals(0, lp.topMargin);

        view("wp_iv_float_play").performClick();
        assertEquals(WMVodPlayer.STATE_PAUSED, player.getCurrentState());
        assertEquals("wp_act_play_start", image("wp_iv_float_play"));
        view("wp_iv_float_play").performClick();
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());
        assertEquals("wp_act_play_pause", image("wp_iv_float_play"));

        view("wp_iv_float_window_restore").performClick();
        // Restore puts back MATCH_PARENT and a zero margin, hides the mask and reports "float
        // false"; after that the touch listener returns false, so drags are no longer consumed.
        assertEquals(-1, lp.width);
        assertEquals(0, lp.leftMargin);
        assertEquals(View.GONE, view("wp_fl_float_window_mask").getVisibility());
        assertEquals("float false", buttons.get(1));
        assertFalse(drag.onTouch(player, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        // Close from the float window detaches the player and stops playback, ending the events
        // with "stop".
        view("wp_iv_float_window").performClick();
        view("wp_iv_close").performClick();
        assertNull(player.getParent());
        assertEquals("stop", events.get(events.size() - 1));
    }

    @Test
    public void aFloatWindowDragWhoseLastStepIsSmallMovesItAndIsNoTap() {
        view("wp_iv_float_window").performClick();
        idle(100);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
        int top = lp.topMargin;
        View.OnTouchListener drag = shadowOf(player).getOnTouchListener();
        // The release lands where the last move ended, so its final step is zero; the test expects
        // the margin to end 42 px above its start and the mask to stay hidden, as the test name
        // says, not treated as a tap.
        drag.onTouch(player, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        drag.onTouch(player, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10, 0));
        idle(100);
        drag.onTouch(player, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 48, 0));
        drag.onTouch(player, MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 48, 0));
        assertEquals(top - 42, lp.topMargin);
        assertEquals(View.GONE, view("wp_fl_float_window_mask").getVisibility());
    }

    @Test
    public void afterAFailedStartAPickedRateApplies() {
        // Even after startPlay fails on an empty URL, the rate chooser still applies a pick and
        // relabels the button.
        player.startPlay("");
        view("wp_tv_rate").performClick();
        ListView rows = (ListView) view("wp_lv_setting");
        rows.getAdapter().getView(0, null, rows).performClick();
        assertEquals("2.0X", text("wp_tv_rate"));
    }

    @Test
    public void backStopsAndRemovesThePlayer() {
        player.startPlay(URL);
        // Back stops playback, detaches the player, resets the state to idle and calls close once.
        view("wp_iv_back").performClick();
        assertNull(player.getParent());
        assertEquals(WMVodPlayer.STATE_IDLE, player.getCurrentState());
        assertEquals(Arrays.asList("close"), buttons);
        assertEquals(Arrays.asList("start", "stop"), events);
    }

    @Test
    public void engineEventsSetTheState() {
        // A file URL reports playing at once, and the engine's error event -2301 arrives only
        // after the looper runs, setting STATE_ERROR.
        player.startPlay("file:///no/such/clip.mp4");
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());
        idle(0);
        assertEquals(WMVodPlayer.STATE_ERROR, player.getCurrentState());
        assertEquals(Arrays.asList("start", "loading", "error failed due to error event -2301"), events);
        assertEquals("wp_act_play_start", image("wp_iv_play"));

        player.startPlay(URL);
        idle(0);
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());
        player.pause(false);
        assertEquals(WMVodPlayer.STATE_PAUSED, player.getCurrentState());
        player.resume(false);
        assertEquals(WMVodPlayer.STATE_PLAYING, player.getCurrentState());
        player.stopPlay();
        assertEquals(WMVodPlayer.STATE_IDLE, player.getCurrentState());
        assertEquals(Arrays.asList("pause", "resume", "stop"), events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void ratesOutsideHalfToDoubleAreIgnored() {
        player.startPlay(URL);
        // Rates 2.5 and 0.25 are ignored, so 1 s of play reads 00:01; at 0.5, two more seconds add
        // one, giving 00:02.
        player.setPlayRate(2.5f);
        player.setPlayRate(0.25f);
        idle(1000);
        assertEquals("00:01/00:30", text("wp_tv_duration"));
        player.setPlayRate(0.5f);
        idle(2000);
        assertEquals("00:02/00:30", text("wp_tv_duration"));
    }

    @Test
    public void rotationSnapsDownToAQuarterTurn() {
        View video = player.getChildAt(0);
        // 269 gives 180 and 89 gives 0, so angles are floored to a quarter turn; 360 and -10 give
        // 0 here.
        int[][] cases = {{135, 90}, {269, 180}, {300, 270}, {360, 0}, {-10, 0}, {89, 0}};
        for (int[] c : cases) {
            player.setRenderRotation(c[0]);
            assertEquals(c[1], video.getRotation(), 0f);
        }
    }

    @Test
    public void callsAfterReleaseReturnMinusOne() {
        player.startPlay(URL);
        // After release every start or stop returns -1, the state becomes STATE_ERROR and each
        // failing call reports its own error.
        player.release();
        events.clear();
        assertEquals(-1, player.startPlay(URL));
        assertEquals(-1, player.stopPlay());
        assertFalse(player.isPlaying());
        assertEquals(WMVodPlayer.STATE_ERROR, player.getCurrentState());
        assertEquals(Arrays.asList("error start play failed due to error code -1", "error stop play failed due to error code -1"), events);
    }

    /** In steps, so that a task posted by a task runs at its own time. */
    static void idle(long ms) {
        // The first idle runs what is already due; the loop then moves the clock in 100 ms slices,
        // so a ms value that is not a multiple of 100 rounds up, for example 150 runs two slices,
        // 200 ms.
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    View view(String name) {
        // Resolves the resource id from its entry name, so the tests need no generated R class.
        return player.findViewById(ViewId.getResViewId(activity, name));
    }

    String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    SeekBar seekBar() {
        return (SeekBar) view("wp_sb_progress");
    }

    String image(String name) {
        return image((ImageView) view(name));
    }

    String image(ImageView image) {
        // The Robolectric shadow remembers which resource id made the drawable; its entry name is
        // what the icon assertions compare.
        int id = ((ShadowDrawable) Shadow.extract(image.getDrawable())).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id);
    }

    /**
     * Presses at y = 200, moves up by half and then all of up, and releases there; a positive up
     * moves the finger toward the top, a negative one down.
     */
    static void drag(View surface, float x, float up) {
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 200 - up / 2, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 200 - up, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 200 - up, 0));
    }

    /**
     * Calls the listener directly, skipping view dispatch, with event times 0, 10 and 20 ms.
     */
    void touch(View.OnTouchListener listener, float x, float y, float toX, float toY) {
        listener.onTouch(player, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        listener.onTouch(player, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        listener.onTouch(player, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Records each listener call as one string in the shared list, prefixing errors with "error ";
     * WMLivePlayerTest reuses it.
     */
    static class Recorder implements PlayerListener {
        final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        public void onComplete() { events.add("complete"); }
        public void onError(String msg) { events.add("error " + msg); }
        public void onLoading() { events.add("loading"); }
        public void onPause() { events.add("pause"); }
        public void onResume() { events.add("resume"); }
        public void onStart() { events.add("start"); }
        public void onStop() { events.add("stop"); }
    }
}
