/*
 * Covers the home page: category tabs loaded from the backend, paged article lists with ad rows,
 * pull to refresh and load more, and opening an article with ads off or on. seed() picks a seed by
 * test method name through the TestName rule. Helpers reach a tab's RecyclerView through the
 * pager, bring rows into view with row, and drive the pull layout with synthetic touches in pull.
 * Ad rows are told apart by view type 4. Backend answers arrive on other threads, so tests move
 * the main looper on by hand through idle, pass and waitFor.
 */
package com.lorvalix.bk;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.activity.DetailsActivity;
import com.lorvalix.bk.ui.activity.FullScreenVideoActivity;
import com.lorvalix.bk.ui.activity.MainActivity;
import com.lorvalix.bk.ui.activity.SplashActivity;
import com.lorvalix.bk.ui.fragment.ImageWordFragment;
import com.lorvalix.bk.ui.fragment.WelfareFragment;
import com.lorvalix.bk.utils.SpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 首页: the category tabs with their article lists, and reading an article. */
public class HomeTest extends AppTestBase {
    @Rule
    public final TestName testName = new TestName();

    /** Category 21 gets 57 more articles (60: three pages) or, for the tip test, no category is of type 0. */
    @Override
    protected String seed() {
        // Only a test whose name contains "NoCategories" gets the all-type-1 seed; every other
        // test gets the extra articles.
        if (testName.getMethodName().contains("NoCategories")) {
            return seedWith(seed -> {
                for (JsonElement c : seed.getAsJsonArray("categories")) {
                    c.getAsJsonObject().addProperty("type", 1);
                }
            });
        }
        return seedWith(seed -> {
            JsonArray articles = seed.getAsJsonArray("articles");
            // Ids 101 to 157 inclusive make 57 articles, all in category 21, each with a read
            // count of 1.
            for (int id = 101; id <= 157; id++) {
                JsonObject a = new JsonObject();
                a.addProperty("imageTextId", id);
                a.addProperty("categoryId", 21);
                a.addProperty("title", "文章" + id);
                a.addProperty("content", "<p>" + id + "</p>");
                a.addProperty("readedNum", 1);
                articles.add(a);
            }
        });
    }

    @Test
    public void homeTabsListArticlesThatRefreshAndLoadMorePagesWithAds() throws Exception {
        SpUtils.setParam(SPKey.USER_AGREE_AGREEMENT, true);
        // Built without an intent, unlike startMain, which goes through SplashActivity first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // The tabs come from the backend, so the test waits until all three are in.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("生活技巧", tabs.getTabAt(0).getText());
        assertEquals("健康常识", tabs.getTabAt(1).getText());
        assertEquals("理财入门", tabs.getTabAt(2).getText());
        assertEquals(View.GONE, main.findViewById(R.id.tv_tip).getVisibility());

        // The first page holds 20 rows and no ad row; ad rows only come with further pages.
        RecyclerView list = articles(main, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // -1 is firstAd's answer when no row is an ad.
        assertEquals(-1, firstAd(list));

        // every ad row shows its own ad, also when seen again and after the next page's ads
        List<View> shown = loadMore(list, 40);
        // Scrolling back through every row must give the same ad views in the same order; List
        // equality compares the views by identity.
        assertEquals(shown, adsShown(list));
        // 60 articles plus the ad rows already shown: loading goes on until the list has more rows
        // than that.
        List<View> more = loadMore(list, 60 + shown.size());
        // The ads of the earlier pages keep their views and order, and the new ones follow them.
        assertEquals(shown, more.subList(0, shown.size()));
        // disliking an ad takes its own row out and no other, also for an ad below once rows have moved
        dislike(list, firstAd(list));
        // The last ad is removed after the first removal has shifted every row below up by one.
        dislike(list, lastAd(list));
        // Expected: every ad but the first and the last, in their order.
        assertEquals(more.subList(1, more.size() - 1), adsShown(list));

        // The downward pull is done with the list at its top.
        list.scrollToPosition(0);
        idle();
        pull(list, 300);
        // A refresh brings back the first 20 rows with no ad.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(-1, firstAd(list));
        assertTrue(loadMore(list, 40).size() > 0);

        // a refresh that fails ends, so the list can be pulled again
        server.stop();
        list.scrollToPosition(0);
        pull(list, 300);
        ViewGroup layout = (ViewGroup) list.getParent();
        // The layout's last child is checked as the refresh indicator; GONE means the failed
        // refresh has ended.
        waitFor(() -> layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.GONE);
    }

    @Test
    public void homeLeftBeforeItsTabsArrive() throws Exception {
        // A bare FragmentActivity hosts the fragment, outside MainActivity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ImageWordFragment.newInstance()).commitNow();
        // The host is destroyed before the backend answers. pass then lets that answer arrive for
        // a destroyed fragment, and the test only requires that nothing throws.
        host.pause().stop().destroy();
        pass(1000);
    }

    @Test
    public void homeWithNoCategoriesShowsTheTip() throws Exception {
        SpUtils.setParam(SPKey.USER_AGREE_AGREEMENT, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the goods in 福利 are asked for after the categories
        RecyclerView goods = welfare(main).getView().findViewById(R.id.fl_goods).findViewById(R.id.recycler_view);
        // Five goods in the list means the categories answer has already been handled.
        waitFor(() -> goods.getAdapter().getItemCount() == 5);
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tip).getVisibility());
        // With no category, the tip is visible and ll_container is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_container).getVisibility());
    }

    @Test
    public void readingArticleWithAdsOffCreditsPointsCountsReadAndOpensDetails() throws Exception {
        // DEVICE_ID's user has ads off, as the test name says, and starts with 100 points.
        MainActivity main = startMain(DEVICE_ID);
        RecyclerView list = articles(main, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        TextView points = welfare(main).getView().findViewById(R.id.tv_integral);
        assertEquals("100", points.getText().toString());

        // a row seen again after scrolling shows and opens its own article
        row(list, 19);
        View row = row(list, 15);
        assertEquals("文章113", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        // With ads off, the details screen starts at once and carries the article's HTML content.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("<p>113</p>", details.getStringExtra("content"));
        // The read count goes from the seed's 1 to 2 once the read is counted.
        waitFor(() -> "2".equals(((TextView) row(list, 15).findViewById(R.id.tv_view_count)).getText().toString()));
        waitFor(() -> Integer.parseInt(points.getText().toString()) > 100);
        // The shown points must equal the stored USER_INTEGRAL; String.valueOf prints the stored
        // Integer.
        assertEquals(points.getText().toString(), String.valueOf(SpUtils.getParam(SPKey.USER_INTEGRAL, 0)));
    }

    @Test
    public void readingArticleWithAdsOnConfirmsThenCountsReadAndPlaysVideoThenOpensDetails() throws Exception {
        // A seeded device whose user has ads on.
        MainActivity main = startMain("seed-device-ad");
        RecyclerView list = articles(main, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        row(list, 0).performClick();
        // Nothing starts before the confirm dialog is answered.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof com.hb.dialog.dialog.ConfirmDialog && confirm.isShowing());
        withText(confirm.getWindow().getDecorView(), "播放").performClick();

        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("iamge_word", video.getStringExtra("type"));
        // Waits until the first row shows 121 reads, the count the backend returns after this
        // read.
        waitFor(() -> "121".equals(((TextView) row(list, 0).findViewById(R.id.tv_view_count)).getText().toString()));

        // when the video closes, the article opens
        FullScreenVideoActivity ad = Robolectric.buildActivity(FullScreenVideoActivity.class, video).setup().get();
        // 1500 ms of looper time, in which the video screen finishes by itself and starts the
        // article.
        pass(1500);
        assertTrue(ad.isFinishing());
        Intent details = shadowOf(ad).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The article opened after the video gets the title 详情 and the first article's content.
        assertEquals("详情", details.getStringExtra("title"));
        assertEquals("<h3>衣服上的油渍怎么洗</h3><p>先用洗洁精轻轻揉搓油渍处，静置十分钟后再正常清洗。</p>",
                details.getStringExtra("content"));
    }

    /** The device's user stored by SplashActivity, then the MainActivity it opens, as on a launch after the first. */
    static MainActivity startMain(String deviceId) throws Exception {
        // Set before SplashActivity is built, so the splash's request is made for this device.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        SpUtils.setParam(SPKey.USER_AGREE_AGREEMENT, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Up to 40 rounds of 250 ms, 10 s of looper time, stopping once the splash has started an
        // activity; peek leaves that intent for getNextStartedActivity.
        for (int i = 0; i < 40 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            pass(250);
        }
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    static WelfareFragment welfare(FragmentActivity main) {
        // Searches the activity's own fragment list and fails if no WelfareFragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WelfareFragment) {
                return (WelfareFragment) f;
            }
        }
        throw new AssertionError("no 福利 page");
    }

    /** The article list of the home page's category tab i. */
    private static RecyclerView articles(FragmentActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // For a tab that is already set up, this returns the fragment in place, whose view must
        // exist.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** Row i's view, scrolled into the laid-out list. */
    static View row(RecyclerView list, int i) {
        // scrollToPosition only requests the scroll; idle runs the layout so that a holder exists,
        // otherwise the next line gets null.
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Scrolls to the end and pulls up for the next page, until more than rows rows (its ads) are in; then adsShown. */
    private static List<View> loadMore(RecyclerView list, int rows) throws Exception {
        // The list is at its last row, so the upward pull is taken as load more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        pull(list, -300);
        // rows counts the ad rows already in, so this waits for new rows beyond them.
        waitFor(() -> list.getAdapter().getItemCount() > rows);
        return adsShown(list);
    }

    /** The ad view of each ad row from the top, each row scrolled into view; every ad row shows one. */
    private static List<View> adsShown(RecyclerView list) {
        List<View> shown = new ArrayList<>();
        // Every ad row is scrolled in first, since holders exist only for rows that are laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (isAd(list, i)) {
                ViewGroup slot = row(list, i).findViewById(R.id.iv_listitem_express);
                // Exactly one child: one ad view, none left over from a recycled row.
                assertEquals(1, slot.getChildCount());
                shown.add(slot.getChildAt(0));
            }
        }
        return shown;
    }

    private static int firstAd(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (isAd(list, i)) {
                return i;
            }
        }
        return -1;
    }

    private static int lastAd(RecyclerView list) {
        // getAsInt throws when no row is an ad.
        return IntStream.range(0, list.getAdapter().getItemCount()).filter(i -> isAd(list, i)).max().getAsInt();
    }

    /** Taps the "×" of the ad in row i and picks the first reason. */
    private static void dislike(RecyclerView list, int i) {
        // Counts taken before the tap, to check that exactly one row, an ad row, goes away.
        int rows = list.getAdapter().getItemCount();
        int ads = ads(list);
        ViewGroup slot = row(list, i).findViewById(R.id.iv_listitem_express);
        assertEquals(1, slot.getChildCount());
        withText(slot, "×").performClick();
        // The × opens an alert dialog of reasons; clickOnItem(0) picks the first one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        assertEquals(ads - 1, ads(list));
        RecyclerView.ViewHolder shown = list.findContainingViewHolder(slot);
        // The removed ad's view is no longer in a holder at an adapter position, so it left with
        // its own row.
        assertTrue(shown == null || shown.getAdapterPosition() == RecyclerView.NO_POSITION);
    }

    private static int ads(RecyclerView list) {
        return (int) IntStream.range(0, list.getAdapter().getItemCount()).filter(i -> isAd(list, i)).count();
    }

    private static boolean isAd(RecyclerView list, int i) {
        // View type 4 is the type the adapter gives ad rows in these tests.
        return list.getAdapter().getItemViewType(i) == 4;
    }

    /** A finger moved by dy over the list's pull-to-refresh layout: down (dy > 0) refreshes, up loads more. */
    static void pull(RecyclerView list, int dy) {
        // Runs pending layout first, so the touches reach a laid-out view.
        idle();
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Touches start at (100, 400); dy moves the finger, so 300 pulls down to refresh and -300
        // pulls up to load more.
        float x = 100, y = 400;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            // All three events carry the same time, so the gesture has no duration; the meta state
            // is 0.
            MotionEvent e = MotionEvent.obtain(t, t, step[0], x, y + step[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null; a Button
     * is a TextView, so buttons are found too.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
