/*
 * Opens the customer service screen, agreement and privacy pages, details page, video list,
 * user-centre buttons, test list and exchange detail, and checks what each shows. Screens reached
 * by a click are built from the intent that the host activity recorded as started. Several helpers
 * support this: host attaches a fragment to a bare FragmentActivity, row scrolls to a list row and
 * reads one of its text views, pull sends a three-event drag, and settle waits until Request's
 * OkHttp dispatcher has no running calls and the main looper is drained.
 */
package com.lorvalix.bk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.ui.activity.CustomerServiceActivity;
import com.lorvalix.bk.ui.activity.DetailsActivity;
import com.lorvalix.bk.ui.activity.ExchangeDetailActivity;
import com.lorvalix.bk.ui.activity.ExchangeListActivity;
import com.lorvalix.bk.ui.activity.LoginActivity;
import com.lorvalix.bk.ui.activity.MainActivity;
import com.lorvalix.bk.ui.activity.TestListActivity;
import com.lorvalix.bk.ui.activity.WebViewActivity;
import com.lorvalix.bk.ui.fragment.UserCenterFragment;
import com.lorvalix.bk.ui.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service (job 14), agreement/privacy/details pages (job 15), screens the app does not open (job 16). */
public class ScreensTest extends AppTestBase {

    @Test
    public void customerServicePagesAndAppendsSentMessages() throws Exception {
        MainActivity main = AccountTest.main(app, DEVICE_ID);
        AccountTest.page3(main).getView().findViewById(R.id.iv_right).performClick();
        // The intent the user-centre button started becomes the new activity's intent.
        CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = cs.findViewById(R.id.recycler_view);
        // The screen starts with two rows; row 1 holds the reply text.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("兑换的商品一般在三个工作日内发货，请留意查收。", row(list, 1, R.id.tv_customer_content));

        EditText content = cs.findViewById(R.id.et_content);
        content.setText("请问什么时候发货");
        // A one-element array lets the anonymous observer write back; -1 means no insert was seen.
        int[] inserted = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });
        cs.findViewById(R.id.tv_send).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Insertion at position 2 means the sent message was appended after the two rows, not
        // reloaded as a whole list.
        assertEquals(2, inserted[0]);
        assertEquals("请问什么时候发货", row(list, 2, R.id.tv_user_content));
        // The input is cleared only after a successful send.
        assertEquals("", content.getText().toString());

        content.setText(" "); // blank: refused by the backend, and kept
        cs.findViewById(R.id.tv_send).performClick();
        // The list does not change here, so the test waits for the network to go idle instead of
        // waiting on a row count.
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(" ", content.getText().toString());
        assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());

        row(list, 0, R.id.tv_customer_content); // back at the top
        Dialog before = ShadowDialog.getLatestDialog();
        pull(cs.findViewById(R.id.refresh_layout), 300);
        Dialog loading = ShadowDialog.getLatestDialog();
        // A new latest dialog shows that the pull opened a loading dialog.
        assertNotSame(before, loading);
        waitFor(() -> !loading.isShowing());
        assertEquals(3, list.getAdapter().getItemCount()); // page 2 is empty; page 1 is not added again
    }

    @Test
    public void agreementPrivacyAndDetailsPages() throws Exception {
        MainActivity main = AccountTest.main(app, DEVICE_ID);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity[] hosts = {main, login};
        // Both link sets are clicked: in the user-centre fragment's view and in the login window.
        View[] roots = {AccountTest.page3(main).getView(), login.getWindow().getDecorView()};
        for (int i = 0; i < hosts.length; i++) {
            // Each link opens WebViewActivity with a matching title and bundled asset URL.
            page(hosts[i], roots[i], R.id.tv_xieyi, "用户协议", "file:///android_asset/user_agreement.html");
            page(hosts[i], roots[i], R.id.tv_yinsi, "隐私政策", "file:///android_asset/privacy_policy.html");
        }

        Intent intent = new Intent(app, DetailsActivity.class).putExtra("title", "每天喝多少水合适")
                .putExtra("content", "<p>少量多次</p>");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("每天喝多少水合适", ((TextView) details.findViewById(R.id.title)).getText().toString());
        // The content is loaded as data with a base URL, not as a URL, so the HTML string itself
        // is compared.
        assertEquals("<p>少量多次</p>",
                shadowOf((WebView) details.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    private static void page(Activity host, View root, int link, String title, String url) {
        root.findViewById(link).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void videoFragmentShowsPagesOfThreeAndLoadsMore() throws Exception {
        // Page size three: the first load shows three videos and the next page adds the fourth.
        Fragment videos = VideoFragment.newInstance();
        host(videos);
        RecyclerView list = videos.getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String[] titles = {"三分钟学会叠衣服", "简单易学的家常菜", "办公室颈椎操", "阳台种菜入门"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], row(list, i, R.id.tv_title));
        }
        // The negative dy drags upward, which loads the next page.
        pull(videos.getView().findViewById(R.id.refresh_layout), -300);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(titles[3], row(list, 3, R.id.tv_title));
    }

    @Test
    public void userCenterButtonsOpenRecordsAndLogin() {
        // Because the fragment sits in the host's content view, clicks go through
        // host.findViewById.
        Activity host = host(UserCenterFragment.newInstance());
        host.findViewById(R.id.btn_reward_record).performClick();
        Intent records = shadowOf(host).getNextStartedActivity();
        assertEquals(ExchangeListActivity.class.getName(), records.getComponent().getClassName());
        // The records screen is told which list to show through the "type" extra.
        assertEquals("exchange", records.getStringExtra("type"));
        host.findViewById(R.id.btn_new_user_reward).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testListShowsCategory22() throws Exception {
        TestListActivity activity = Robolectric.buildActivity(TestListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String[] titles = {"每天喝多少水合适", "久坐之后做什么运动", "早睡早起的好处"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(list, i, R.id.tv_title));
        }
    }

    @Test
    public void exchangeDetailShowsItsStaticDetails() {
        ExchangeDetailActivity activity = Robolectric.buildActivity(ExchangeDetailActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text views whose text contains the string, ignoring case.
        // Exactly one match must be visible.
        activity.getWindow().getDecorView().findViewsWithText(found, "兑换状态：已提交，等待发货",
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is non-null when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** The text of a view in the list's row at position, scrolled into view. */
    private static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // Idling the main looper runs the layout pass that binds the row.
        // findViewHolderForAdapterPosition returns null for a position with no bound holder.
        shadowOf(Looper.getMainLooper()).idle();
        View view = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // isShown also requires every ancestor to be visible.
        assertTrue(view.isShown());
        return ((TextView) view).getText().toString();
    }

    /** A pull gesture: down, move by dy (positive: pull down), up. */
    private static void pull(View layout, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // DOWN at the centre, then MOVE and UP both at y + dy, at 0, 50 and 100 ms.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, i == 0 ? y : y + dy, 0);
            layout.dispatchTouchEvent(e);
            // Each event goes back to the pool once dispatched.
            e.recycle();
        }
    }

    /** Waits until no backend call is in flight and their answers have run on the main looper. */
    private static void settle() throws Exception {
        // Reads Request's private client field; renaming that field makes this throw
        // NoSuchFieldException.
        Field field = Request.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) field.get(Request.getInstance())).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        // Answers are posted to the main looper, so idling runs their callbacks before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
