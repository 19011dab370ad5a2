/*
 * Checks SplashActivity as the launcher and MainActivity's first-start agreement dialog. The
 * splash screen stores the device's user in SpUtils and hands off to MainActivity after a delay,
 * with separate checks for the ad path and a denied phone permission. launch resolves the launcher
 * intent from the package manager. assertOpensMain checks that MainActivity was started and that
 * the splash is finishing. Seeded users differ by device id: the default device gives user 4 with
 * 100 points and the ad off; "seed-device-ad" gives user 1 with 500 points and the ad on.
 */
package com.lorvalix.bk;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.activity.MainActivity;
import com.lorvalix.bk.ui.activity.SplashActivity;
import com.lorvalix.bk.ui.dialog.WebViewDialog;
import com.lorvalix.bk.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen and the agreement on the first start of the main screen. */
public class StartTest extends AppTestBase {

    private SplashActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the manifest's launcher entry is SplashActivity before building it.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static void assertOpensMain(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashStoresTheDevicesUserThenOpensMainAfterItsTimeout() throws Exception {
        SplashActivity splash = launch();
        // Nothing is started right after setup; the hand-off waits for a timeout.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The user lookup finishes asynchronously, so the test waits for the id to be stored.
        waitFor(() -> SpUtils.getParam(SPKey.USER_ID, null) != null);
        assertEquals(4, SpUtils.getParam(SPKey.USER_ID, 0));
        assertEquals(100, SpUtils.getParam(SPKey.USER_INTEGRAL, 0));
        // The stored nickname is any six digits, not a fixed value.
        assertTrue(((String) SpUtils.getParam(SPKey.USER_NICK_NAME, "")).matches("\\d{6}"));
        assertEquals(false, SpUtils.getParam(SPKey.AD_SWITCH, null));
        pass(3000);
        assertOpensMain(splash);
    }

    @Test
    public void splashWithTheAdSwitchOnShowsTheAdThenItsCountdownEndOpensMain() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("seed-device-ad");
        SplashActivity splash = launch();
        FrameLayout container = splash.findViewById(R.id.splash_container);
        waitFor(() -> container.getChildAt(0) instanceof TextView);
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(1, SpUtils.getParam(SPKey.USER_ID, 0));
        assertEquals(500, SpUtils.getParam(SPKey.USER_INTEGRAL, 0));
        assertEquals("100001", SpUtils.getParam(SPKey.USER_NICK_NAME, ""));
        assertEquals(true, SpUtils.getParam(SPKey.AD_SWITCH, null));
        // At 2500 ms nothing has opened yet. After another 1000 ms (3500 in all) main opens, later
        // than the 3000 ms of the path without the ad.
        pass(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        pass(1000);
        assertOpensMain(splash);
    }

    @Test
    public void splashWithThePhonePermissionDeniedToastsAndLooksNoUserUpUntilMainIsGranted() throws Exception {
        // Denied before launch, so the splash has to request the permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = launch();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Simulates the answer to the splash's request, with the permission denied.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限未打开，部分功能无法使用", ShadowToast.getTextOfLatestToast());
        pass(3000);
        // With the permission denied, USER_ID stays unset even after the hand-off.
        assertNull(SpUtils.getParam(SPKey.USER_ID, null));
        assertOpensMain(splash);

        // granted on the main screen, the user is looked up and 福利 shows the points
        SpUtils.setParam(SPKey.USER_AGREE_AGREEMENT, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView points = HomeTest.welfare(main).getView().findViewById(R.id.tv_integral);
        assertEquals("0", points.getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Simulates a granted result for the main screen's request code 123; the points label then
        // turns from 0 to 100.
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "100".equals(points.getText().toString()));
    }

    /**
     * Returns the last showing agreement dialog, or null.
     */
    private static WebViewDialog agreement() {
        WebViewDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WebViewDialog && dialog.isShowing()) {
                shown = (WebViewDialog) dialog;
            }
        }
        return shown;
    }

    @Test
    public void agreeingOnTheFirstLaunchIsRemembered() throws Exception {
        // No agreement flag is stored yet, so the dialog appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        WebViewDialog dialog = agreement();
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(true, SpUtils.getParam(SPKey.USER_AGREE_AGREEMENT, false));

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second start adds no new agreement dialog; the count stays 1 because the earlier one
        // remains in the shown list.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebViewDialog).count());
    }

    @Test
    public void disagreeingShowsTheMustAgreePageAndAgainClosesTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewDialog dialog = agreement();
        Button noSure = dialog.findViewById(R.id.btn_no_sure);
        // The first refusal keeps the dialog open but switches its page and its button text.
        noSure.performClick();
        assertEquals("不同意并退出", noSure.getText().toString());
        assertEquals("file:///android_asset/agreement_must_agree_tip_ytt.html",
                shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());

        noSure.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // The second refusal closes the dialog and finishes the activity without writing the
        // agreement flag.
        assertNull(SpUtils.getParam(SPKey.USER_AGREE_AGREEMENT, null));
    }
}
