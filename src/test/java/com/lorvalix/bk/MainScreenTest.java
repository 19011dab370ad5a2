/*
 * Drives MainActivity with the agreement already accepted and checks four things: the daily
 * sign-in reward, the update dialog when a newer version is served, page switching by bottom bar
 * and by swipe, and the two-press back exit. startMain sets the telephony device id and the
 * agreement flag before building the activity, so the device id decides which seeded user the
 * screen loads. seed() picks the served data per test through the TestName rule. The shown helper
 * finds a dialog of a given type among the ones Robolectric recorded as shown.
 */
package com.lorvalix.bk;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.activity.MainActivity;
import com.lorvalix.bk.ui.dialog.DialogUpdate;
import com.lorvalix.bk.ui.dialog.ReceiveWelfareDialog;
import com.lorvalix.bk.ui.widgets.BottomBarLayout;
import com.lorvalix.bk.utils.SpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after the agreement: the daily sign-in, the update offer, its pages, leaving. */
public class MainScreenTest extends AppTestBase {
    /**
     * The update description put into the served appVersion; the update dialog's content view must
     * show exactly this text.
     */
    private static final String NEWS = "2. 修复了已知问题";

    /**
     * JUnit fills this public rule with the running method's name, which seed() reads to choose
     * the served data.
     */
    @Rule
    public TestName testName = new TestName();

    /** The update test is served a newer app version than the installed 1. */
    @Override
    protected String seed() {
        // A prefix match on the method name, so only newerVersionOpens… gets the newer version.
        // Every other test gets the default seed, under which bottomBarAndSwipes… expects no
        // update dialog.
        if (!testName.getMethodName().startsWith("newerVersion")) {
            return super.seed();
        }
        return seedWith(seed -> {
            // Code 2 is above the installed version 1, which is what makes the update dialog
            // appear. The description key is kept exactly as spelled here.
            seed.getAsJsonObject("appVersion").addProperty("code", 2);
            seed.getAsJsonObject("appVersion").addProperty("describtion", NEWS);
        });
    }

    private MainActivity startMain(String deviceId) {
        // The device id is set before the activity is built, so anything reading it during setup
        // sees this value.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        // Without this flag the first start shows the agreement dialog, as StartTest checks.
        SpUtils.setParam(SPKey.USER_AGREE_AGREEMENT, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Dismissed dialogs stay in the shown list, so isShowing filters them out. The loop keeps the
     * last match, and returns null when none is showing.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        T shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                shown = type.cast(dialog);
            }
        }
        return shown;
    }

    /** Waits for a sign-in toast and returns the points it gives. */
    private static int signedInPoints() throws Exception {
        // Waits for any toast at all; the regex below then rejects one that is not the sign-in
        // toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // matches() needs the whole toast text to fit the pattern. Group 1 is the number, so a
        // toast ending in 奖励25积分 yields 25.
        Matcher m = Pattern.compile("签到成功，奖励(\\d+)积分").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), m.matches());
        int points = Integer.parseInt(m.group(1));
        assertTrue(points >= 10 && points <= 50);
        return points;
    }

    @Test
    public void signInRewardDialogAddsPoints() throws Exception {
        // The stored id 2 goes with the bound device below. The total asserted further down
        // expects 300 points before the reward.
        SpUtils.setParam(SPKey.USER_ID, 2);
        startMain("seed-device-bound");
        // The reward dialog appears asynchronously after setup, so the test waits for it before
        // clicking.
        waitFor(() -> shown(ReceiveWelfareDialog.class) != null);
        shown(ReceiveWelfareDialog.class).findViewById(R.id.btn_receive).performClick();
        assertNull(shown(ReceiveWelfareDialog.class));
        // Worked case: a reward of 25 must leave 325 stored under USER_INTEGRAL.
        assertEquals(300 + signedInPoints(), SpUtils.getParam(SPKey.USER_INTEGRAL, 0));
    }

    @Test
    public void signInButtonOfBoundUserAddsPointsOnceADay() throws Exception {
        SpUtils.setParam(SPKey.USER_ID, 2);
        MainActivity main = startMain("seed-device-bound");
        waitFor(() -> main.findViewById(R.id.btn_sign_in) != null);
        main.findViewById(R.id.btn_sign_in).performClick();
        // The total is computed once from the first toast and reused to prove the second click
        // adds nothing.
        int points = 300 + signedInPoints();
        assertEquals(points, SpUtils.getParam(SPKey.USER_INTEGRAL, 0));

        main.findViewById(R.id.btn_sign_in).performClick();
        // A second click on the same day gives the already-signed toast instead of a reward.
        waitFor(() -> "今日已签到过咯~明日再来哦~".equals(ShadowToast.getTextOfLatestToast()));
        // Lets 200 ms go by so a late answer would have changed the stored points before the
        // check.
        pass(200);
        assertEquals(points, SpUtils.getParam(SPKey.USER_INTEGRAL, 0));
    }

    @Test
    public void newerVersionOpensTheUpdateDialogWhoseButtonEnqueuesTheDownload() throws Exception {
        startMain(DEVICE_ID);
        waitFor(() -> shown(DialogUpdate.class) != null);
        DialogUpdate dialog = shown(DialogUpdate.class);
        // The seeded description reaches the dialog unchanged.
        assertEquals(NEWS, ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();
        assertFalse(dialog.isShowing());
        // Exactly one request is queued with Robolectric's DownloadManager shadow, and clicking
        // the button has also dismissed the dialog.
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** Lets the pager settle, with a drawn frame (that runs its scroll), and checks its page and the title. */
    private static void showsPage(MainActivity main, int page) throws Exception {
        pass(600);
        View decor = main.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the window must already be laid
        // out when this runs.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(page, main.mViewPager.getCurrentItem());
        // Page 0, 1 and 2 map to these three titles in order.
        assertEquals(new String[]{"首页", "积分兑换", "个人中心"}[page],
                ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    private static void swipe(ViewPager pager, int dx) {
        long t = SystemClock.uptimeMillis();
        // A positive dx (finger moving right) starts near the left edge at 20. A negative one
        // starts at 300.
        int x = dx > 0 ? 20 : 300;
        int y = pager.getHeight() * 3 / 4;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves of dx/4 each, 10 ms apart. For dx = -280 the finger goes 300, 230, 160,
            // 90, 20.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        // The finger lifts at x + dx, 50 ms after it went down.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void bottomBarAndSwipesSwitchPagesAndTitleAndBackTwiceCloses() throws Exception {
        MainActivity main = startMain(DEVICE_ID);
        BottomBarLayout bar = main.findViewById(R.id.bottom_nav);
        waitFor(() -> shown(ReceiveWelfareDialog.class) != null);
        showsPage(main, 0);
        // The order 2, 0, 1 includes a jump across two pages in each direction.
        for (int page : new int[]{2, 0, 1}) {
            bar.getLinearLayout(page).performClick();
            showsPage(main, page);
        }
        // swipes start off the home page: there a horizontal swipe moves its own category pager
        for (int page : new int[]{2, 1, 0}) {
            // A leftward drag (dx -280) moves to a higher page. Starting from page 1, the drags go
            // to 2 (-280), then 1 (+280), then 0 (+280).
            swipe(main.mViewPager, page > main.mViewPager.getCurrentItem() ? -280 : 280);
            showsPage(main, page);
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the press-again toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertNull("version 1 is the installed one", shown(DialogUpdate.class));
    }
}
