/*
 * Drives the account screens as a user would. main sets a device id and launches SplashActivity.
 * It waits until a user id and a sign-in flag are stored, then builds the MainActivity the splash
 * started. Tests take the third pager page, fill the binding or login form through submit, and
 * read the result as the visible tip or as the latest toast from toast, which waits for the
 * backend. BOUND gets PersonalFragment on page 3, while DEVICE_ID gets the binding form.
 */
package com.lorvalix.bk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.activity.AboutUsActivity;
import com.lorvalix.bk.ui.activity.BindingAccountActivity;
import com.lorvalix.bk.ui.activity.InviteActivity;
import com.lorvalix.bk.ui.activity.LoginActivity;
import com.lorvalix.bk.ui.activity.MainActivity;
import com.lorvalix.bk.ui.activity.SplashActivity;
import com.lorvalix.bk.ui.fragment.AccountBindingFragment;
import com.lorvalix.bk.ui.fragment.PersonalFragment;
import com.lorvalix.bk.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的: account binding (job 11), login (job 12) and PersonalFragment (job 13). */
public class AccountTest extends AppTestBase {
    /**
     * A device id whose user the seed already has, so page 3 is PersonalFragment with user 100002
     * and 300 points.
     */
    private static final String BOUND = "seed-device-bound";

    /** SplashActivity stores the device's user and opens MainActivity, whose own lookup picks the 3rd page. */
    static MainActivity main(Application app, String device) throws Exception {
        // Replaces the device id set in AppTestBase, so the backend's lookup is for this device.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(device);
        // Stored before the splash is built, so the splash runs with the agreement already
        // accepted.
        SpUtils.setParam(SPKey.USER_AGREE_AGREEMENT, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getParam gives the stored Integer, or the default 0 while it is absent, so this waits
        // until the splash has stored the user id from the backend.
        waitFor(() -> (int) SpUtils.getParam(SPKey.USER_ID, 0) != 0);
        // Advances the main looper 3000 ms before the next started activity is read, giving the
        // splash time to start MainActivity.
        pass(3000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // MainActivity's own request stores IS_SIGN_IN; once it is set, that lookup has been
        // answered.
        waitFor(() -> SpUtils.getParam(SPKey.IS_SIGN_IN, null) != null);
        // Runs the main-thread work still queued after that answer, such as a change of page 3.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Fragment page3(MainActivity main) {
        // Tests call getView and isAdded on this result, which works only if getItem hands back
        // the page already shown.
        return ((FragmentStatePagerAdapter) main.mViewPager.getAdapter()).getItem(2);
    }

    /** Fills phone, password, password again (missing ones empty), taps the button; the visible tip or null. */
    static String submit(View root, String... input) {
        // Every field is set, with an empty string beyond the given inputs, so values from an
        // earlier submit never remain.
        int[] ids = {R.id.et_phone, R.id.et_password, R.id.et_password_again};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) root.findViewById(ids[i])).setText(i < input.length ? input[i] : "");
        }
        // The login screen is driven through the same ids, so its layout uses btn_binding and
        // tv_bind_tip as well.
        root.findViewById(R.id.btn_binding).performClick();
        TextView tip = root.findViewById(R.id.tv_bind_tip);
        // A hidden tip means the screen found no input error, reported as null.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    /** The toast the action leads to (waiting for the backend). */
    static String toast(Runnable action) throws Exception {
        // Counts the toasts before the action, so an older toast is not taken as its answer.
        int shown = ShadowToast.shownToastCount();
        action.run();
        // waitFor runs the looper until the backend's answer has produced a new toast, for up to
        // 10 s.
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        // The click starts an activity recorded by the shadow; that intent is then built and set
        // up as the returned screen.
        page3(main).getView().findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bindingTipsForEachWrongInput() throws Exception {
        // Each submit below fills one more field, so the tips follow the order of the screen's
        // checks. That order is empty phone, empty password, empty confirmation, then the format
        // of the 10-digit number, then the mismatch of abc and abd.
        View root = open(main(app, BOUND), R.id.btn_reward, BindingAccountActivity.class)
                .getWindow().getDecorView();
        assertEquals("手机号不能为空", submit(root));
        assertEquals("密码不能为空", submit(root, "13912345678"));
        assertEquals("确认密码不能为空", submit(root, "13912345678", "abc"));
        assertEquals("手机号格式不正确，请重新输入", submit(root, "1391234567", "abc", "abc"));
        assertEquals("两次密码不一致，请重新输入", submit(root, "13912345678", "abc", "abd"));
    }

    @Test
    public void bindingANewMobileStoresTheAccountAndShowsPersonal() throws Exception {
        // DEVICE_ID has no bound account, so page 3 is the binding form itself.
        MainActivity main = main(app, DEVICE_ID);
        View root = page3(main).getView();
        // assertNull inside the action checks that a successful binding shows no tip, while the
        // toast confirms the success.
        assertEquals("绑定成功", toast(() -> assertNull(submit(root, "13912345678", "abc123", "abc123"))));
        assertEquals("13912345678", SpUtils.getParam(SPKey.USER_ACCOUNT_ID, null));
        // The stored password is only checked not to contain the typed text.
        assertTrue(!String.valueOf(SpUtils.getParam(SPKey.USER_PASSWORD, null)).contains("abc123"));
        // After binding, the third page is PersonalFragment and attached to the activity.
        assertTrue(page3(main) instanceof PersonalFragment);
        assertTrue(page3(main).isAdded());
    }

    @Test
    public void bindingAHeldMobileAsksToMergeAndAnswers() throws Exception {
        Fragment page = page3(main(app, DEVICE_ID));
        assertTrue(page instanceof AccountBindingFragment);
        // Order matters: a wrong password and a cancel both leave the accounts apart, so the same
        // mobile can still be merged in the last step.
        assertEquals("密码错误，未合并", merge(page.getView(), "654321", R.id.btn_sure));
        assertEquals("未合并，两个账号保持不变", merge(page.getView(), "123456", R.id.btn_cancel));
        assertEquals("合并成功，转入300积分", merge(page.getView(), "123456", R.id.btn_sure));
    }

    private static String merge(View root, String password, int button) throws Exception {
        // 13800000000 is held by another account, so the backend answers that it is already bound,
        // and a dialog asks whether to merge.
        assertEquals("已被其他用户绑定", toast(() -> submit(root, "13800000000", password, password)));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals("账号已存在，是否合并账号", ((TextView) tips.findViewById(R.id.tv_content)).getText().toString());
        String answer = toast(() -> tips.findViewById(button).performClick());
        // Whichever button is pressed, the dialog has closed by the time the answer toast appears.
        assertTrue(!tips.isShowing());
        return answer;
    }

    @Test
    public void loginWithTheBoundAccount() throws Exception {
        MainActivity main = main(app, BOUND);
        View binding = open(main, R.id.btn_reward, BindingAccountActivity.class).getWindow().getDecorView();
        // Binds 13800000000 with 123456 first, so the login below has an account to check against.
        assertEquals("绑定成功", toast(() -> submit(binding, "13800000000", "123456", "123456")));
        LoginActivity login = open(main, R.id.btn_login, LoginActivity.class);
        View root = login.getWindow().getDecorView();
        assertEquals("手机号不能为空", submit(root));
        assertEquals("密码不能为空", submit(root, "13800000000"));
        // "2380000000" fails the format check; the next line is well formed but not a bound
        // number, and the one after has the right number with the wrong password 12345.
        assertEquals("手机号格式不正确，请重新输入", submit(root, "2380000000", "123456"));
        assertEquals("手机号错误，请重新输入", submit(root, "13900000000", "123456"));
        assertEquals("密码错误，请重新输入", submit(root, "13800000000", "12345"));
        assertEquals("登录成功", toast(() -> assertNull(submit(root, "13800000000", "123456"))));
        // A successful login finishes LoginActivity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void personalShowsTheUserFollowsEventsAndOpensScreens() throws Exception {
        MainActivity main = main(app, BOUND);
        View root = page3(main).getView();
        TextView id = root.findViewById(R.id.tv_id);
        TextView points = root.findViewById(R.id.tv_integral);
        assertEquals("100002", id.getText().toString());
        assertEquals("300", points.getText().toString());

        // post builds an EventMessage whose value sits under a key equal to the message name, and
        // posts it on the default EventBus; here the points view follows it.
        post("change_integral", 345);
        assertEquals("345", points.getText().toString());
        // user_login carries no value, and the page shows the stored nick name and points
        // afterwards, so both are stored before posting.
        SpUtils.setParam(SPKey.USER_NICK_NAME, "100099");
        SpUtils.setParam(SPKey.USER_INTEGRAL, 12);
        post("user_login", null);
        assertEquals("100099", id.getText().toString());
        assertEquals("12", points.getText().toString());

        // buttons and screens are index-paired. getNextStartedActivity also consumes the intent,
        // so each check sees only the start caused by its own click.
        int[] buttons = {R.id.btn_invite, R.id.btn_login, R.id.btn_reward, R.id.iv_go};
        Class<?>[] screens = {InviteActivity.class, LoginActivity.class, BindingAccountActivity.class,
                AboutUsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            root.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static void post(String message, Object value) {
        EventMessage msg = new EventMessage();
        msg.setMessage(message);
        // With a null value the message is posted without any entry.
        if (value != null) {
            msg.putValue(message, value);
        }
        EventBus.getDefault().post(msg);
    }
}
