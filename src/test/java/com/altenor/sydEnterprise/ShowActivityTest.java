/*
 * Drives the splash screen ShowActivity under Robolectric against a local CposServer, covering the
 * first-launch privacy dialog, its exit and enter buttons, the permission request and the answers
 * to it, and what a returning user triggers on the server. Before each test a fresh server starts
 * on a free port, and WebServiceUtil.url is pointed at it so the app's calls land there. The
 * "isFirstUse" and "cpos" shared preferences decide which path a launch takes, and returningUser
 * writes them before launching. Work that finishes later is awaited by idling the main looper
 * until a permission request shows up.
 */
package com.altenor.sydEnterprise;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.altenor.sydEnterprise.my.PrivacyPolicyActivity;
import com.altenor.sydEnterprise.my.TermsActivity;
import com.altenor.sydEnterprise.webservice.WebServiceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.CposServer;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

    private static final String PHONE = "13800000000";
    private final Context context = RuntimeEnvironment.getApplication();
    private CposServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back for the url.
        server = new CposServer(0, "stubs/server/cpos.properties");
        WebServiceUtil.url = "http://127.0.0.1:" + server.port() + "/";
        // bannersList is static and outlives a test, so it is cleared; otherwise the server-down
        // test could see banners loaded by an earlier test.
        WebServiceUtil.bannersList = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWhosePhrasesOpenTermsAndPolicy() {
        ShowActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is 80% of the display width, truncated to an int, so a 480 px display gives
        // 384.
        assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8),
                dialog.getWindow().getAttributes().width);
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        int[] keys = {R.string.privacy_tips_key1, R.string.privacy_tips_key2};
        Class<?>[] opened = {TermsActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < 2; i++) {
            // The span lookup uses the phrase's first character as both ends, so it finds the
            // spans that cover that character.
            int start = text.toString().indexOf(context.getString(keys[i]));
            assertEquals(context.getColor(R.color.colorBlue),
                    text.getSpans(start, start, ForegroundColorSpan.class)[0].getForegroundColor());
            AbsoluteSizeSpan size = text.getSpans(start, start, AbsoluteSizeSpan.class)[0];
            // Each key phrase must be blue, 18 dip and clickable; clicking the first opens
            // TermsActivity and the second PrivacyPolicyActivity.
            assertTrue(size.getSize() == 18 && size.getDip());
            text.getSpans(start, start, ClickableSpan.class)[0].onClick(tips);
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void exitClosesDialogAndSplashAndSavesNothing() {
        ShowActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // A second launch shows a new dialog, which proves that exit stored no isFirstUse flag.
        launch();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void enterSavesAndRequestsPermissionsTwoSecondsLater() throws Exception {
        // The time is taken before the launch so that the 2000 ms check in
        // assertPermissionsRequested counts from the start of the launch.
        long start = System.currentTimeMillis();
        ShowActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Enter stores isFirstUse=false, and that value is what makes returningUser launches skip
        // the dialog.
        assertFalse(context.getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
        // On this first-launch path the last permission asked for is CALL_PHONE, while a returning
        // user's request ends with CAMERA.
        assertPermissionsRequested(activity, start, CALL_PHONE);
    }

    @Test
    public void grantedPermissionsOpenMainActivity() {
        ShowActivity activity = launch();
        // 0 is PackageManager.PERMISSION_GRANTED for the second permission.
        answer(activity, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared exactly, so FLAG_ACTIVITY_CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsToastAndStays() {
        ShowActivity activity = launch();
        // -1 is PERMISSION_DENIED, which must show the failure toast and keep the splash open with
        // nothing started.
        answer(activity, -1);
        assertEquals("授权失败无法使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onCreateSetsUpImageLoaderBarsAndFlag() {
        // flag is preset to a nonzero value so the assertion shows that onCreate resets it to 0.
        WebServiceUtil.flag = 3;
        ShowActivity activity = launch();
        assertEquals(0, WebServiceUtil.flag);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The last child of the decor view is taken to be the colored status bar view, which must
        // be tinted with R.color.blue.
        ColorDrawable statusBar = (ColorDrawable) decor.getChildAt(decor.getChildCount() - 1).getBackground();
        assertEquals(context.getColor(R.color.blue), statusBar.getColor());
    }

    @Test
    public void returningUserLoadsHomeDataThenRequestsPermissions() throws Exception {
        long start = System.currentTimeMillis();
        ShowActivity activity = returningUser(null, null);
        assertPermissionsRequested(activity, start, CAMERA);
        assertEquals(Arrays.asList("banner/1.png", "banner/2.png"), WebServiceUtil.bannersList);
        assertEquals("欢迎使用企业版", WebServiceUtil.adboard);
        assertEquals(Arrays.asList("新版本发布", "系统维护通知"), WebServiceUtil.newsList);
    }

    @Test
    public void serverDownStillRequestsPermissions() throws Exception {
        server.stop();
        long start = System.currentTimeMillis();
        // With the server stopped, getHome fails, yet the permission request still follows and
        // bannersList stays null.
        assertPermissionsRequested(returningUser(null, null), start, CAMERA);
        assertNull(WebServiceUtil.bannersList);
    }

    @Test
    public void loggedInUserReportsNewVersion() throws Exception {
        // The stored version 0.9 differs from the 1.0 the test expects the app to report, so the
        // server must record 1.0 for the phone and the app must store it.
        ShowActivity activity = returningUser("token-" + PHONE, "0.9");
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals("1.0", server.versions.get(PHONE));
        assertEquals("1.0", context.getSharedPreferences("cpos", 0).getString("version", null));
    }

    @Test
    public void sameVersionOrNoLoginSendsNothing() throws Exception {
        // The first case has a valid token and the same version, and the second has no token; in
        // neither is updateAppVersion recorded or the stored version changed.
        for (String[] user : new String[][]{{"token-" + PHONE, "1.0"}, {null, "0.9"}}) {
            ShowActivity activity = returningUser(user[0], user[1]);
            await(() -> shadowOf(activity).getLastRequestedPermission() != null);
            assertTrue(server.versions.isEmpty());
            assertEquals(user[1], context.getSharedPreferences("cpos", 0).getString("version", null));
        }
    }

    @Test
    public void refusedTokenShowsServerMessage() throws Exception {
        // The server refuses a token that doesn't match its account entry with success=false, and
        // the app must show that message as a toast.
        ShowActivity activity = returningUser("stale-token", "0.9");
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.versions.isEmpty());
    }

    private static ShowActivity launch() {
        return Robolectric.buildActivity(ShowActivity.class).setup().get();
    }

    private ShowActivity returningUser(String token, String version) {
        // commit() writes synchronously, so the launch right after reads these values.
        context.getSharedPreferences("isFirstUse", 0).edit().putBoolean("isFirstUse", false).commit();
        context.getSharedPreferences("cpos", 0).edit().putString("phone", PHONE).putString("token", token)
                .putString("version", version).commit();
        ShowActivity activity = launch();
        // A returning user must never see the privacy dialog.
        assertNull(ShadowDialog.getLatestDialog());
        return activity;
    }

    private static void assertPermissionsRequested(ShowActivity activity, long start, String last) throws Exception {
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The request must come at least 2000 ms after start, which is the delay the splash waits
        // before asking.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // Every path asks with request code 1 for the same three permissions plus the one given as
        // last.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, last},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    // The user's answer: location granted, the other permission granted (0) or denied (-1).
    private static void answer(ShowActivity activity, int last) {
        // Location is always granted here, so the last result alone decides the outcome, because
        // the MPermissions code calls grant only when every result is granted.
        activity.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION, CAMERA}, new int[]{0, last});
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 10 s and idles the main looper each round, so delayed and
        // posted callbacks run; past the deadline it fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
