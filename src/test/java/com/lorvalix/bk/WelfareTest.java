/*
 * Robolectric tests of MainActivity's 福利 page: the goods grid with its exchange dialogs, the lucky
 * draw with and without a video ad, and the winner, exchange and record lists opened from that
 * page. Each test starts MainActivity for a seeded device id through HomeTest.startMain, drives
 * views by clicks and pulls, and polls with waitFor until the backend's answer shows up as an
 * adapter count, a toast or the points kept in SpUtils. The dialog and follow helpers read the
 * latest shown dialog and the next started intent, so each must come right after the click that
 * opens it. Two tests stop the server partway through to check the failure path, and the first one
 * restarts it with startBackend.
 */
package com.lorvalix.bk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.activity.ExchangeListActivity;
import com.lorvalix.bk.ui.activity.FullScreenVideoActivity;
import com.lorvalix.bk.ui.activity.LuckyDrawAcitivity;
import com.lorvalix.bk.ui.activity.MainActivity;
import com.lorvalix.bk.ui.activity.MyExchangeRecordActivity;
import com.lorvalix.bk.ui.dialog.DialogRechange;
import com.lorvalix.bk.ui.dialog.DialogTips;
import com.lorvalix.bk.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.lorvalix.bk.HomeTest.row;
import static com.lorvalix.bk.HomeTest.startMain;
import static com.lorvalix.bk.HomeTest.welfare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 福利: goods and their exchange, the lucky draw, and the lists behind its notices. */
public class WelfareTest extends AppTestBase {

    /** 10 more goods: 15, the second page of the grid holds 5. */
    @Override
    protected String seed() {
        // Each extra good gets id 2001 to 2010, the title 商品 followed by its id, and a price of
        // 1000 points, all appended to the seed's existing goods array.
        return seedWith(seed -> {
            for (int id = 2001; id <= 2010; id++) {
                JsonObject g = new JsonObject();
                g.addProperty("welfareId", id);
                g.addProperty("title", "商品" + id);
                g.addProperty("integral", 1000);
                seed.getAsJsonArray("goods").add(g);
            }
        });
    }

    @Test
    public void goodsExchangeWithConfirmAndDeliveryThenTooFewPointsOffersPaidVideo() throws Exception {
        MainActivity main = startMain(DEVICE_ID);
        RecyclerView goods = goods(main);
        assertEquals("精美笔记本", text(row(goods, 0), R.id.tv_type));
        assertEquals("50积分", text(row(goods, 0), R.id.tv_score));
        assertEquals("保温水杯", text(row(goods, 1), R.id.tv_type));

        // The 精美笔记本 costs 50, so 50 points left on screen and in SpUtils means the seeded user
        // starts with 100.
        exchangeFirstGood(main);
        assertEquals("50", text(welfare(main).getView(), R.id.tv_integral));
        assertEquals(50, SpUtils.getParam(SPKey.USER_INTEGRAL, 0));

        // With 50 points, row 1 (保温水杯) is too dear, so the DialogTips opens with a 积分不足 text
        // instead of the confirm. Its sure button starts the full-screen video with type welfare.
        row(goods, 1).performClick();
        Dialog tips = dialog(DialogTips.class);
        assertTrue(text(tips.getWindow().getDecorView(), R.id.tv_content).startsWith("积分不足"));
        tips.findViewById(R.id.btn_sure).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("welfare", video.getStringExtra("type"));
        waitFor(() -> (int) SpUtils.getParam(SPKey.USER_INTEGRAL, 0) > 50);

        // a load-more that fails ends, and the next one asks for the same page
        server.stop();
        // Scrolling to row 9, the last of the first page of 10, brings the list's end into view so
        // that the upward pull of -300 asks for the next page.
        goods.scrollToPosition(9);
        HomeTest.pull(goods, -300);
        ViewGroup layout = (ViewGroup) goods.getParent();
        // The last child of the RecyclerView's parent going GONE is taken as the end of the load,
        // whether it succeeded or failed.
        waitFor(() -> layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.GONE);
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        startBackend();
        HomeTest.pull(goods, -300);
        // Reaching 15 after the restart shows the failed page was asked for again rather than
        // skipped: 10 + 5.
        waitFor(() -> goods.getAdapter().getItemCount() == 15);
    }

    @Test
    public void luckyDrawEntryWithoutAdsThenMyEntriesAndWinners() throws Exception {
        // user 2 entered the ended draw of prize 3, which is settled on the first read
        MainActivity main = startMain("seed-device-bound");
        View page = welfare(main).getView();
        RecyclerView prizes = page.findViewById(R.id.recycler_view_draw);
        waitFor(() -> prizes.getAdapter().getItemCount() == 3);
        assertEquals("蓝牙耳机", text(row(prizes, 0), R.id.tv_name));
        // 剩余3天开奖 matches the end date built below as today plus 3 days, which the entry toast and
        // the my-entries row both print.
        assertEquals("剩余3天开奖", text(row(prizes, 0), R.id.tv_time));
        assertEquals("充电宝", text(row(prizes, 1), R.id.tv_name));

        row(prizes, 0).findViewById(R.id.btn_go2draw).performClick();
        String end = LocalDate.now().plusDays(3).toString();
        waitFor(() -> ("参与成功，" + end + "开奖").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("280", text(page, R.id.tv_integral));
        assertEquals(280, SpUtils.getParam(SPKey.USER_INTEGRAL, 0));
        // the ended draw refuses and keeps the points
        row(prizes, 2).findViewById(R.id.btn_go2draw).performClick();
        waitFor(() -> "本期已开奖".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("280", text(page, R.id.tv_integral));

        page.findViewById(R.id.tv_notice).performClick();
        Activity notices = follow(main, ExchangeListActivity.class);
        RecyclerView winners = notices.findViewById(R.id.recycler_view);
        waitFor(() -> winners.getAdapter().getItemCount() == 1);
        assertTrue(text(row(winners, 0), R.id.tv_details).matches("恭喜用户10000[23]抽中了智能手环"));

        notices.findViewById(R.id.tv_right).performClick();
        Activity mine = follow(notices, LuckyDrawAcitivity.class);
        RecyclerView entries = mine.findViewById(R.id.recycler_view);
        // Unlike the other lists, this one is checked for a null adapter first, because the
        // adapter may not be set yet when polling starts.
        waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getItemCount() == 2);
        assertEquals("蓝牙耳机", text(row(entries, 0), R.id.tv_details));
        assertEquals(end + " 开奖", text(row(entries, 0), R.id.tv_status));
        assertEquals("智能手环", text(row(entries, 1), R.id.tv_details));
        boolean won = text(row(winners, 0), R.id.tv_details).contains("100002");
        // The second entry is user 2's entry in the ended draw. Its status follows from the winner
        // notice: 中奖 only if that notice names 100002.
        assertEquals(won ? "中奖" : "未中奖", text(row(entries, 1), R.id.tv_status));
    }

    @Test
    public void luckyDrawWithAdsOnEntersAfterTheVideo() throws Exception {
        // On the ads-on device, entering a draw first opens the video ad. The points stay at 500
        // until the video has run.
        MainActivity main = startMain("seed-device-ad");
        View page = welfare(main).getView();
        RecyclerView prizes = page.findViewById(R.id.recycler_view_draw);
        waitFor(() -> prizes.getAdapter().getItemCount() == 3);

        row(prizes, 1).findViewById(R.id.btn_go2draw).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("luck_drwa", video.getStringExtra("type"));
        assertEquals(2, video.getIntExtra("prizeId", 0));
        assertEquals("500", text(page, R.id.tv_integral));

        Activity ad = Robolectric.buildActivity(FullScreenVideoActivity.class, video).setup().get();
        // pass(1500) outlasts the placeholder video's 1000 ms play time. After that the ad
        // activity is finishing and the points drop from 500 to 490, 10 for the entry.
        pass(1500);
        assertTrue(ad.isFinishing());
        waitFor(() -> "490".equals(text(page, R.id.tv_integral)));
    }

    @Test
    public void exchangeNoticesListTheNewExchangeFirstAndMyRecordsItsOrder() throws Exception {
        MainActivity main = startMain(DEVICE_ID);
        exchangeFirstGood(main);

        welfare(main).getView().findViewById(R.id.tv_exchange).performClick();
        Activity notices = follow(main, ExchangeListActivity.class);
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        String me = (String) SpUtils.getParam(SPKey.USER_NICK_NAME, "");
        // The new exchange comes first, under the nick name stored in SpUtils, ahead of the seeded
        // one by user 100002.
        assertEquals("用户" + me + "兑换了精美笔记本", text(row(list, 0), R.id.tv_details));
        assertEquals("用户100002兑换了精美笔记本", text(row(list, 1), R.id.tv_details));
        // after a load-more the marquee holds each notice once
        ViewGroup layout = (ViewGroup) list.getParent();
        HomeTest.pull(list, -300);
        waitFor(() -> layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.GONE);
        // Two marquee children after the load-more means the notices it fetched were not added a
        // second time.
        assertEquals(2, ((ViewGroup) notices.findViewById(R.id.marquee_view)).getChildCount());

        notices.findViewById(R.id.tv_right).performClick();
        Activity records = follow(notices, MyExchangeRecordActivity.class);
        RecyclerView orders = records.findViewById(R.id.recycler_view);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        View order = row(orders, 0);
        assertEquals("精美笔记本", text(order, R.id.tv_details));
        // The order number is checked only for its form of 18 digits, not its value.
        assertTrue(text(order, R.id.tv_num).matches("\\d{18}"));
        assertTrue(text(order, R.id.tv_time).startsWith("兑换日期：" + LocalDate.now()));

        // a refresh that fails leaves no rows of the page it cleared
        server.stop();
        list.scrollToPosition(0);
        // A downward pull of +300 from the top starts a refresh rather than a load-more.
        HomeTest.pull(list, 300);
        waitFor(() -> layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.GONE);
        // Idling lets the cleared adapter's layout pass run before the rows are counted.
        HomeTest.idle();
        assertEquals(0, list.getChildCount());
    }

    /** 精美笔记本 (50 points) through the confirm and delivery dialogs, up to the "兑换成功" toast. */
    private static void exchangeFirstGood(MainActivity main) throws Exception {
        row(goods(main), 0).performClick();
        Dialog confirm = dialog(DialogTips.class);
        // The good's title appears between asterisks in the confirm text.
        assertEquals("是否立即兑换*精美笔记本*", text(confirm.getWindow().getDecorView(), R.id.tv_content));
        confirm.findViewById(R.id.btn_sure).performClick();
        Dialog delivery = dialog(DialogRechange.class);
        ((EditText) delivery.findViewById(R.id.et_name)).setText("李四");
        ((EditText) delivery.findViewById(R.id.et_address)).setText("上海市某某路2号");
        ((EditText) delivery.findViewById(R.id.et_phone)).setText("13900000000");
        ((EditText) delivery.findViewById(R.id.et_email)).setText("lisi@example.com");
        // All four delivery fields are filled before sure is pressed, and the helper returns only
        // once the 兑换成功 toast shows.
        delivery.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The goods grid: LikeFragment's list in the 福利 page, once loaded. */
    private static RecyclerView goods(MainActivity main) throws Exception {
        // The grid is looked up inside the fl_goods container, because other lists on the page
        // also use the id recycler_view.
        RecyclerView goods = welfare(main).getView().findViewById(R.id.fl_goods).findViewById(R.id.recycler_view);
        // Waiting for the first page of 10 means every caller gets a loaded grid. Once it has
        // loaded, later calls return at once.
        waitFor(() -> goods.getAdapter().getItemCount() == 10);
        return goods;
    }

    private static Dialog dialog(Class<? extends Dialog> type) throws Exception {
        // Checking the type keeps the confirm DialogTips, which is still the latest dialog right
        // after its sure click, from being returned as the DialogRechange. Checking isShowing
        // rules out a dialog of the right type that has already been dismissed.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The activity the given one started, started as Android would. */
    private static Activity follow(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second follow on
        // the same activity sees the next start, not this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the new activity's lists begin loading here.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(View parent, int id) {
        // A view under the id that is not a TextView fails with ClassCastException, and a missing
        // one fails with NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
