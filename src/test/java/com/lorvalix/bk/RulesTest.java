/*
 * Checks small rules the app depends on: SpUtils giving each stored type back, Validator.isMobile,
 * EventMessage values and message, and Request parsing answers into plain and nested generic
 * response types. It also checks the callback order when the backend is stopped. Calls records
 * each callback together with the thread it ran on. It sets done last, in onComplete, so waiting
 * on done means every callback has already run.
 */
package com.lorvalix.bk;

import android.os.Looper;

import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseResultResponse;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.AppInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.LeavingMessageListResponse;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.utils.SpUtils;
import com.lorvalix.bk.utils.Validator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the account, login and screen jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void spUtilsGivesBackEachTypeAsStored() {
        // Five types are stored: Integer, Long, Float, Boolean and String. assertEquals on boxed
        // values also compares their classes, so a 42 that came back as a Long would fail.
        Object[] values = {42, 7L, 1.5f, true, "13800000000"};
        for (int i = 0; i < values.length; i++) {
            SpUtils.setParam("k" + i, values[i]);
        }
        for (int i = 0; i < values.length; i++) {
            // With a null default, the returned type has to come from the stored value itself.
            assertEquals(values[i], SpUtils.getParam("k" + i, null));
        }
        assertEquals(0, SpUtils.getParam("absent", 0));
        // The stored String wins over the int default's type.
        assertEquals("13800000000", SpUtils.getParam("k4", 0));
    }

    @Test
    public void validatorAcceptsOnlyMainlandMobiles() {
        assertTrue(Validator.isMobile("13812345678"));
        assertTrue(Validator.isMobile("19912345678"));
        // These are rejected for, in turn: 10 digits, 12 digits, a second digit of 2, a letter,
        // and a leading 2.
        for (String bad : new String[]{"1381234567", "138123456789", "12812345678", "1381234567a", "23812345678"}) {
            assertFalse(bad, Validator.isMobile(bad));
        }
    }

    @Test
    public void eventMessageValuesAndMessage() {
        EventMessage msg = new EventMessage();
        // An absent key returns the given default, here 7.
        assertEquals(7, msg.getValue("change_integral", 7));
        msg.putValue("change_integral", 345);
        assertEquals(345, msg.getValue("change_integral", 7));
        // new String makes a distinct instance, so assertSame proves the very object is kept, not
        // an equal interned literal.
        String text = new String("user_login");
        msg.setMessage(text);
        assertSame(text, msg.getMessage());
    }

    @Test
    public void requestParsesRawAndNestedGenericAnswers() throws Exception {
        // The empty anonymous body makes a subclass whose generic superclass records
        // BaseHttpResponse, which Request can read.
        Calls<BaseHttpResponse> sent = new Calls<BaseHttpResponse>() { };
        Request.getInstance().leavingMessage(1, "你好", sent);
        waitFor(() -> sent.done);
        assertEquals(0, sent.data.getCode());
        assertEquals("留言成功", sent.data.getMsg());

        Calls<BaseHttpListResponse<BaseResultResponse<LeavingMessageListResponse>>> page =
                new Calls<BaseHttpListResponse<BaseResultResponse<LeavingMessageListResponse>>>() { };
        Request.getInstance().getLeavingMessageList(1, 1, 10, page);
        waitFor(() -> page.done);
        List<LeavingMessageListResponse> rows = page.data.getResult().getList();
        // The message posted above comes back as the last row with type 1. The first row is type
        // 2.
        assertEquals(3, rows.size());
        assertEquals(2, rows.get(0).getLmType());
        assertEquals("您好，这里是客服小助手，有任何问题请留言，我们会尽快回复。", rows.get(0).getContent());
        assertEquals(1, rows.get(2).getLmType());
        assertEquals("你好", rows.get(2).getContent());
    }

    @Test
    public void requestWithoutBackendFailsInOrderOnTheMainThread() throws Exception {
        // With the server stopped, the call can only fail.
        server.stop();
        Calls<BaseHttpResponse<AppInfoResponse>> calls = new Calls<BaseHttpResponse<AppInfoResponse>>() { };
        Request.getInstance().getAppVersionInfo(1, calls);
        waitFor(() -> calls.done);
        // Start, fail and complete arrive in that order, all on the main thread, with no success.
        assertEquals(Arrays.asList("start main", "fail main", "complete main"), calls.log);
        assertFalse(calls.error.isEmpty());
    }

    /** Records the callbacks with the thread they ran on; subclassed anonymously so Request sees T. */
    abstract static class Calls<T> implements BaseHttpCallBack<T> {
        /**
         * Entries look like "start main" or "fail other".
         */
        final List<String> log = new ArrayList<>();
        T data;
        String error;
        boolean done;

        private void log(String call) {
            // A thread with no looper gives null from myLooper, which counts as "other".
            log.add(call + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
        }

        public void onStart() {
            log("start");
        }

        public void onSuccess(T answer) {
            data = answer;
            log("success");
        }

        public void onFail(String message) {
            error = message;
            log("fail");
        }

        public void onComplete() {
            log("complete");
            // done is set after logging, so the log is complete when done is seen.
            done = true;
        }
    }
}
