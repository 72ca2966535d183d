/*
 * Runs LaunchActivity from its launcher intent and follows the consent flow shown in a terms
 * dialog. A first agree swaps the dialog to a sharing notice and a second stores the agreement in
 * SharedPreferences and starts MainActivity, while disagreeing opens an exit confirmation and back
 * declines. UserTermManager keeps its state in a singleton and a static flag, so each test resets
 * those fields by reflection. Dialog views are found by resource name, and each click is followed
 * by idling the main looper so posted dialog changes are visible.
 */
package com.brimemex.secret.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Preferences file and key where the agreement is stored; the tests read them and one presets
     * them.
     */
    private static final String PREFS = "sp_fatigue_user_term_cache_file";
    private static final String AGREED = "sp_fatigue_user_term_agree_key";

    /**
     * Set only by the channel test and deleted after each test, so the one-step channel does not
     * leak into other tests.
     */
    private File channelFile;

    /** The terms manager is a process-wide singleton; each test starts as a fresh process would. */
    @Before
    public void freshProcess() throws Exception {
        // A null target addresses the static agreement flag; the other two reset the singleton's
        // cached channel and dialog.
        setField(null, "mAgree", false);
        setField(UserTermManager.getInstance(), "mChannelId", 0);
        setField(UserTermManager.getInstance(), "mDialog", null);
    }

    @After
    public void removeChannelFile() {
        if (channelFile != null) {
            channelFile.delete();
        }
    }

    @Test
    public void firstLaunchShowsTermsThenSharingNoticeAndTwoAgreesStartTheGame() {
        LaunchActivity activity = launch().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals("用户协议和个人信息保护政策", text(terms, "lib_tip_title_text"));
        assertTrue(text(terms, "lib_tip_textview").startsWith("欢迎使用星河互娱游戏服务"));
        assertEquals("同意", text(terms, "lib_tip_serveTerms_agreeButton"));
        assertEquals("不同意", text(terms, "lib_tip_serveTerms_disagreeButton"));

        // The first agree keeps the same dialog showing and swaps its content to the sharing
        // notice; nothing is started yet.
        click(terms, "lib_tip_serveTerms_agreeButton");
        assertTrue(terms.isShowing());
        assertEquals("个人信息共享提示", text(terms, "lib_tip_title_text"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second agree closes the dialog, stores true under AGREED and starts the game.
        click(terms, "lib_tip_serveTerms_agreeButton");
        assertFalse(terms.isShowing());
        assertTrue(prefs().getBoolean(AGREED, false));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // getFlags must equal exactly this flag, so any other flag added to the start intent fails
        // here.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
        assertTrue(activity.isFinishing());

        // Runs the started intent to confirm MainActivity puts a UnityPlayer as the first child of
        // its content view.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void launchAfterAgreeingGoesStraightToTheGame() {
        // commit writes synchronously, so the stored agreement is there when the activity reads
        // it.
        prefs().edit().putBoolean(AGREED, true).commit();
        LaunchActivity activity = launch().get();
        // No dialog is shown at all when agreement was already stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeAsksAgainThenExitFinishesWithoutTheGame() {
        LaunchActivity activity = launch().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        click(terms, "lib_tip_serveTerms_agreeButton");

        // Disagree on the notice opens a confirmation dialog; its negative button returns to the
        // same notice without finishing.
        click(terms, "lib_tip_serveTerms_disagreeButton");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("退出APP", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertTrue(terms.isShowing());
        assertEquals("个人信息共享提示", text(terms, "lib_tip_title_text"));
        assertFalse(activity.isFinishing());

        click(terms, "lib_tip_serveTerms_disagreeButton");
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button exits: both dialogs close, the activity finishes, nothing is started
        // and no agreement is stored.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(terms.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().getBoolean(AGREED, false));
    }

    @Test
    public void backOnTheTermsDeclines() {
        LaunchActivity activity = launch().get();
        // Back on the terms dialog acts like declining: the activity finishes without starting the
        // game.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oneStepChannelAgreesWithOneClick() throws Exception {
        // The folder holding robolectric.properties on the test classpath; the channel file is
        // written beneath it.
        File root = new File(LaunchActivityTest.class.getResource("/robolectric.properties").toURI()).getParentFile();
        channelFile = new File(root, "wpsdk/sdk/ver_onesdk_channel.txt");
        channelFile.getParentFile().mkdirs();
        // With this channel file present the sharing notice is skipped: a single agree on the
        // terms stores the agreement and starts the game.
        Files.write(channelFile.toPath(), "{\"sdkName\":\"OneSDK渠道_老虎\"}".getBytes(StandardCharsets.UTF_8));

        LaunchActivity activity = launch().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("用户协议和个人信息保护政策", text(terms, "lib_tip_title_text"));
        click(terms, "lib_tip_serveTerms_agreeButton");
        assertFalse(terms.isShowing());
        assertTrue(prefs().getBoolean(AGREED, false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatedLauncherIntentOutsideTheTaskRootFinishesAtOnce() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launcherIntent());
        // isTaskRoot is set false before setup, so onCreate already sees the activity outside the
        // task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        LaunchActivity activity = controller.setup().get();
        // It finishes at once, with no dialog shown and nothing started.
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent launcherIntent() {
        // An explicit component with the MAIN action and LAUNCHER category, as a home-screen tap
        // sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
    }

    private static ActivityController<LaunchActivity> launch() {
        // setup runs create, start and resume; idling afterwards lets a dialog shown through a
        // posted message appear.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup();
        idle();
        return controller;
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for an unknown name and findViewById then finds nothing, so a
        // misspelled name fails in text or click with a NullPointerException.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String text(Dialog dialog, String viewName) {
        return ((TextView) dialog.findViewById(id(viewName))).getText().toString();
    }

    private static void click(Dialog dialog, String viewName) {
        // Idling after the click lets posted dialog updates, such as switching content or showing
        // the confirmation, run before the assertions.
        dialog.findViewById(id(viewName)).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // The field is always looked up on UserTermManager; a null target means a static field.
        Field field = UserTermManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
