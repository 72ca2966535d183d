/*
 * Robolectric tests that drive the SDK's voice API against a stub COS server and record every
 * callback as one text line in an Events list, so each test can assert on the exact sequence of
 * answers. setUp hosts the stub app, sets the game user, initializes the SDK, grants the
 * microphone and starts a plain activity. Each test calls init() before any voice work, and
 * tearDown calls unInit so the shared SDK singleton is left uninitialized for the next test. Work
 * the SDK posts to the main thread runs only when idle() drains the looper. Network results that
 * come from other threads are polled with await().
 */
package com.tortatix.activity.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.open.sub.VoiceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CosApiHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceAPITest {

    private static final String APP = "voice-app";
    /**
     * Static, so it is built once and every test in this class shares the apps and assets it has
     * stored.
     */
    private static CosApiHandler assets;

    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list of lines.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        if (assets == null) {
            assets = new CosApiHandler("bucket.stub.example", "cdn.stub.example");
        }
        // The voice app and its key are registered on the stub handler on every setUp, and the
        // result is hosted under the COS API host name.
        StubServer.get().host("cos.stub.example", assets.app(APP, "voice-key"));
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityConfig config = new ActivityConfig();
        config.mAppId = APP;
        config.mAppKey = "voice-key";
        // The uid "u-7" set here is the member id that the room test expects in its "member:1:u-7"
        // line.
        ActivitySDK.getInstance().setGameUserInfo(ctx, new GameUserInfo().setUid("u-7").setRoleId("r-7").setServiceId("s-7"));
        ActivitySDK.getInstance().init(ctx, config);
        // Recording needs this permission; deniedMicrophoneFailsRecordingAndMic revokes it again
        // after init.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Without this, an initialized voice engine would carry over to the next test, and the
        // not-initialized refusals could not be checked.
        voice().unInit();
        idle();
    }

    private static VoiceAPI voice() {
        return ActivitySDK.getInstance().voiceAPI();
    }

    private void init() {
        // idle() runs whatever init posted to the main thread before the test makes further calls.
        voice().init(1400000001L, 1);
        idle();
    }

    /**
     * Both the looper's simulated clock and real time are moved on by 2 ms, so two recordings made
     * back to back do not collide.
     */
    private String record() {
        // Recordings are named by the millisecond: let one pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        voice().startRecording(activity, false, events);
        voice().stopRecording(false);
        idle();
        String last = events.last();
        // The assertion message is the line that actually arrived. The path is the rest of the
        // line, so "record:0:/files/x.ptt" yields "/files/x.ptt".
        assertTrue(last, last.startsWith("record:0:"));
        return last.substring("record:0:".length());
    }

    @Test
    public void callsBeforeInitAreRefusedAndUnInitRefusesThemAgain() {
        voice().startRecording(activity, false, events);
        voice().playAudioFile("/x.ptt", events);
        voice().enterAudioRoom("room", 0, events);
        // Before init, the loudspeaker call answers through its return value, not through a
        // callback, so only three lines are expected.
        assertFalse(voice().setLoudspeakerEnable(true));
        assertEquals(Arrays.asList("fail:-500:Not init.", "fail:-500:Not init.", "fail:-500:Not init."), events.all);

        init();
        record();
        // After unInit, calls are refused with -500 again, just as they are before init.
        voice().unInit();
        voice().uploadAudioFile("v", "/x.ptt", events);
        assertEquals("fail:-500:Not init.", events.last());
    }

    @Test
    public void recordingMakesAPttFileAndCancelDeletesIt() {
        init();
        String path = record();
        assertTrue(path.endsWith(".ptt"));
        assertTrue(new File(path).isFile());

        voice().startRecording(activity, false, events);
        idle();
        // The directory is listed while the second recording is still running. The cancel must
        // then leave exactly one file fewer than that listing.
        File[] before = new File(path).getParentFile().listFiles();
        voice().stopRecording(true);
        idle();
        assertEquals("fail:-502:cancel", events.last());
        assertEquals(before.length - 1, new File(path).getParentFile().listFiles().length);
    }

    @Test
    public void recordingWithLiveSpeechToTextReportsTheTextThenCompletes() {
        init();
        voice().startRecording(activity, true, events);
        voice().stopRecording(false);
        idle();
        // With live speech-to-text the progress line comes first, so the completed recording is at
        // index 1. Its text is "voice message " plus the file name, and no other line follows.
        String path = events.all.get(1).substring("record:0:".length());
        assertEquals("progress:" + path + ":voice message " + new File(path).getName(), events.all.get(0));
        assertEquals(2, events.all.size());
    }

    @Test
    public void deniedMicrophoneFailsRecordingAndMic() {
        init();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        voice().startRecording(activity, false, events);
        voice().setMicEnable(activity, true, events);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The two refusals are asserted only after the activity goes through pause and resume
        // following the permission request. Recording and mic report different messages.
        controller.pause().resume();
        assertEquals(Arrays.asList("fail:-504:permission denied.", "fail:-504:has no permissions."), events.all);
    }

    @Test
    public void playingAFileCompletesAndAMissingFileIsRefused() {
        init();
        String path = record();
        voice().playAudioFile(path, events);
        idle();
        assertEquals("played:" + path, events.last());
        voice().playAudioFile(path + ".gone", events);
        // No idle() comes before this assertion, so the refusal for a missing file is delivered
        // while the call is still running.
        assertEquals("fail:-502:invoke failed.", events.last());
    }

    @Test
    public void uploadRegistersTheFileAndDownloadsFindItByIdThroughTheCache() throws Exception {
        init();
        String path = record();
        voice().uploadAudioFile("voice-1", path, events);
        idle();
        String fileId = events.last().substring("uploaded:voice-1:".length());
        // The stub registers the asset on its own schedule, so the test polls until the id is
        // stored under "voice-1".
        await(() -> fileId.equals(assets.asset(APP, "voice-1")));

        voice().downloadAudioFile("voice-1", events);
        await(() -> events.last().startsWith("downloaded:"));
        String local = events.last().substring("downloaded:voice-1:".length());
        assertEquals(read(path), read(local));

        // A second download by id is served from the cache: the local copy is not fetched again.
        Files.write(new File(local).toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        events.all.clear();
        voice().downloadAudioFile("voice-1", events);
        await(() -> !events.all.isEmpty());
        assertEquals("downloaded:voice-1:" + local, events.last());
        assertEquals("kept", read(local));

        voice().downloadAudioFile("no-such-voice", events);
        await(() -> events.last().startsWith("fail"));
        // A name the server never stored ends as -503, not as a not-found code.
        assertEquals("fail:-503:network error.", events.last());
    }

    @Test
    public void downloadIntoAFolderPutsTheUploadedFileThere() throws Exception {
        init();
        String path = record();
        voice().uploadAudioFile("voice-2", path, events);
        idle();
        String fileId = events.last().substring("uploaded:voice-2:".length());
        await(() -> fileId.equals(assets.asset(APP, "voice-2")));
        voice().downloadAudioFile("voice-2", events);   // the SDK's cached copy does not answer for a folder
        await(() -> events.last().startsWith("downloaded:"));
        File folder = new File(activity.getFilesDir(), "voices");
        folder.mkdirs();

        // The file id from the upload is used here, not the name, and a target folder is given.
        // The answer's path must lie directly in that folder.
        voice().downloadAudioFile(fileId, folder.getPath(), events);
        idle();
        assertTrue(events.last(), events.last().startsWith("downloaded:" + fileId + ":"));
        File local = new File(events.last().substring(("downloaded:" + fileId + ":").length()));
        assertEquals(folder.getAbsoluteFile(), local.getParentFile());
        assertEquals(read(path), read(local.getPath()));
    }

    @Test
    public void uploadsAndRecognitionsGoToTheCallbackOfTheirOwnFile() {
        init();
        String first = record();
        String second = record();
        Events one = new Events();
        Events two = new Events();
        voice().uploadAudioFile("a", first, one);
        voice().uploadAudioFile("b", second, two);
        idle();
        String idOne = one.last().substring("uploaded:a:".length());
        String idTwo = two.last().substring("uploaded:b:".length());

        // The recognitions are requested in the reverse order of the uploads. Each text must still
        // reach the Events object of its own file.
        voice().recognizeAudioUrl(idTwo, two);
        voice().recognizeAudioUrl(idOne, one);
        voice().recognizeAudioUrl("ptt://unknown", events);
        idle();
        assertEquals("text:" + idOne + ":voice message " + new File(first).getName(), one.last());
        assertEquals("text:" + idTwo + ":voice message " + new File(second).getName(), two.last());
        // An id that was never uploaded fails with code 1. Only the prefix is checked, because the
        // message is not fixed.
        assertTrue(events.last(), events.last().startsWith("fail:1:"));
    }

    @Test
    public void voiceRoomReportsMembersMicAndExit() {
        init();
        voice().enterAudioRoom("room-1", 0, events);
        idle();
        // Entering yields one join of type 1 for the local user and a count line of 1, 1 and 0 for
        // the count change's three arguments.
        assertEquals(Arrays.asList("enter", "member:1:u-7", "count:1:1:0"), events.all);
        voice().setMicEnable(activity, true, events);
        idle();
        // Enabling the mic adds its success line and then one audio stream, right after the three
        // entry lines.
        assertEquals(Arrays.asList("mic", "streams:1"), events.all.subList(3, 5));
        assertFalse(voice().setLoudspeakerEnable(false));
        assertTrue(voice().setLoudspeakerEnable(true));
        voice().pause();
        voice().resume();
        voice().exitAudioRoom();
        idle();
        assertEquals("exit", events.last());

        // A failed exit says so (it used to be reported as a failed enter).
        voice().enterAudioRoom("", 0, events);
        voice().exitAudioRoom();
        idle();
        assertEquals(Arrays.asList("fail:1:TMG -> enter room fail. strMsg = no room id",
                "fail:1:TMG -> exit room fail. strMsg = not in a room"), events.all.subList(events.all.size() - 2, events.all.size()));
    }

    private static void idle() {
        // This runs everything queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds of real time, draining the main looper between 10 ms sleeps.
     * Answers produced on network threads can then be posted and run. When time runs out, the
     * assertion fails with "timed out".
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Every voice callback at once; each call is kept as a line. */
    private static class Events implements IAudioRecordCallback, IAudioPlayCallback, IAudioUploadCallback,
            IAudioDownloadCallback, IAudioRecognizeCallback, IAudioRoomCallback, IAudioMicCallback {
        final List<String> all = new ArrayList<>();

        String last() {
            // Returns "" on an empty list, so the startsWith checks inside await() polls do not
            // throw before the first answer.
            return all.isEmpty() ? "" : all.get(all.size() - 1);
        }

        @Override public void onComplete(int code, String filePath) { all.add("record:" + code + ":" + filePath); }
        @Override public void onProgress(String filePath, String text) { all.add("progress:" + filePath + ":" + text); }
        @Override public void onComplete(String filePath) { all.add("played:" + filePath); }
        @Override public void onSuccess(String fileId, String text) { all.add(text.startsWith("ptt://") ? "uploaded:" + fileId + ":" + text
                : text.startsWith("/") ? "downloaded:" + fileId + ":" + text : "text:" + fileId + ":" + text); }
        @Override public void onEnterRoom() { all.add("enter"); }
        @Override public void onExitRoom() { all.add("exit"); }
        @Override public void onRoomMemberChange(int type, String userId) { all.add("member:" + type + ":" + userId); }
        /**
         * The parameter named all hides the list field, so the field has to be reached through
         * this.
         */
        @Override public void onMemberCountChange(int all, int acc, int proxy) { this.all.add("count:" + all + ":" + acc + ":" + proxy); }
        @Override public void onAudioStreamsChange(int streams) { all.add("streams:" + streams); }
        @Override public void onDisconnectRoom(int code, String msg) { all.add("disconnect:" + code); }
        @Override public void onSuccess() { all.add("mic"); }
        @Override public void onFail(int code, String msg) { all.add("fail:" + code + ":" + msg); }
    }
}
