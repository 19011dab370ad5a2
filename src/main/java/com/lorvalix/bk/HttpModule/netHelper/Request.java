/*
 * Turns each backend endpoint into a one-line method that hands send the endpoint name, the
 * caller's callback and alternating field names and values. send builds a form POST against the
 * base URL from AppUtils, calls onStart at once on the calling thread and enqueues the call on the
 * one shared OkHttpClient. On OkHttp's thread Gson parses the body into the type that answerType
 * reads from the callback's own class, and finish posts the outcome to the main looper. The
 * callback's class must therefore name BaseHttpCallBack with a concrete type argument, as an
 * anonymous class does.
 */
package com.lorvalix.bk.HttpModule.netHelper;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpListResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpResponse;
import com.lorvalix.bk.HttpModule.HttpBase.BaseResultResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.AddReadNumResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.AppInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.CanChangeWelfareResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.CategoryInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.CreateRandomIntegralInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeNoticeModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeRecordListModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.ExchangeResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.ImageWordModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.IntegralIsNotMergeResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.IsNotOtherUserBindingResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.IsSignInResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.LeavingMessageListResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.LucyDrawRecordModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.PrizeInfoModel;
import com.lorvalix.bk.HttpModule.netHelper.Response.SignInResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.UserInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.VideoInfoResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.WelfareInfoModel;
import com.lorvalix.bk.base.BaseAppContext;
import com.lorvalix.bk.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * All backend calls. Each one posts its arguments as a form to base URL + "api/" + its name and
 * parses the JSON answer into the type argument of the callback it is given.
 */
public class Request {

    /**
     * Created on the first getInstance call; synchronized keeps two threads from each creating
     * one.
     */
    private static Request instance;

    /**
     * One client for every call, so all requests share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    private Request() {
    }

    public static synchronized Request getInstance() {
        if (instance == null) {
            instance = new Request();
        }
        return instance;
    }

    public void getUserByDevice(String deviceId, BaseHttpCallBack<BaseHttpResponse<UserInfoResponse>> callBack) {
        send("getUserByDevice", callBack, "deviceId", deviceId);
    }

    public void isNotAlreadyBinding(String deviceId, BaseHttpCallBack<IsSignInResponse> callBack) {
        send("isNotAlreadyBinding", callBack, "deviceId", deviceId);
    }

    public void signIn(int userId, BaseHttpCallBack<SignInResponse> callBack) {
        // Numbers are sent as decimal text through String.valueOf, e.g. userId 42 becomes the
        // field userId=42.
        send("signIn", callBack, "userId", userId);
    }

    public void getAppVersionInfo(int type, BaseHttpCallBack<BaseHttpResponse<AppInfoResponse>> callBack) {
        send("getAppVersionInfo", callBack, "type", type);
    }

    public void isNotOtherUserBinding(int userId, String mobile, String password, String passwordAgain,
                                      BaseHttpCallBack<IsNotOtherUserBindingResponse> callBack) {
        send("isNotOtherUserBinding", callBack, "userId", userId, "mobile", mobile, "password", password,
                "passwordAgain", passwordAgain);
    }

    public void integralIsNotMerge(int userId, String mobile, String password, String passwordAgain, int isNotMerge,
                                   BaseHttpCallBack<IntegralIsNotMergeResponse> callBack) {
        send("integralIsNotMerge", callBack, "userId", userId, "mobile", mobile, "password", password,
                "passwordAgain", passwordAgain, "isNotMerge", isNotMerge);
    }

    /**
     * The rows sit two levels down, as in {"code":0,"result":{"list":[...]}}, read through
     * getResult().getList().
     */
    public void getLeavingMessageList(int userId, int pageNum, int pageSize,
                                      BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<LeavingMessageListResponse>>> callBack) {
        send("getLeavingMessageList", callBack, "userId", userId, "pageNum", pageNum, "pageSize", pageSize);
    }

    /**
     * With the raw BaseHttpResponse as type argument, Gson sees data as Object and fills it with
     * its default map form for a JSON object.
     */
    public void leavingMessage(int userId, String content, BaseHttpCallBack<BaseHttpResponse> callBack) {
        send("leavingMessage", callBack, "userId", userId, "content", content);
    }

    public void getExchangeNoticeList(int pageNum, int pageSize,
                                      BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<ExchangeNoticeModel>>> callBack) {
        send("getExchangeNoticeList", callBack, "pageNum", pageNum, "pageSize", pageSize);
    }

    public void getWinningAnnouncement(int pageNum, int pageSize,
                                       BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<ExchangeNoticeModel>>> callBack) {
        send("getWinningAnnouncement", callBack, "pageNum", pageNum, "pageSize", pageSize);
    }

    /**
     * The record holder is the type argument here, so a result object carries the
     * LuckDrawInfoModel rows in its list.
     */
    public void getPrizeRecordList(int userId, int pageNum, int pageSize,
                                   BaseHttpCallBack<BaseHttpListResponse<LucyDrawRecordModel>> callBack) {
        send("getPrizeRecordList", callBack, "userId", userId, "pageNum", pageNum, "pageSize", pageSize);
    }

    public void getImageTextListByCategoryId(int categoryId, int pageNum, int pageSize,
                                             BaseHttpCallBack<BaseHttpListResponse<ImageWordModel>> callBack) {
        send("getImageTextListByCategoryId", callBack, "categoryId", categoryId, "pageNum", pageNum, "pageSize", pageSize);
    }

    public void getTabListCategory(int type, BaseHttpCallBack<BaseHttpListResponse<CategoryInfoResponse>> callBack) {
        send("getTabListCategory", callBack, "type", type);
    }

    public void getWelfareListByCategoryId(int categoryId, int pageNum, int pageSize,
                                           BaseHttpCallBack<BaseHttpListResponse<WelfareInfoModel>> callBack) {
        send("getWelfareListByCategoryId", callBack, "categoryId", categoryId, "pageNum", pageNum, "pageSize", pageSize);
    }

    /**
     * welfareId is long, so ids past the int range keep their full decimal value in the form.
     */
    public void canExchangeWelfare(int userId, long welfareId, BaseHttpCallBack<CanChangeWelfareResponse> callBack) {
        send("canExchangeWelfare", callBack, "userId", userId, "welfareId", welfareId);
    }

    /**
     * Any null among address, name, phone and email is sent as an empty field by send.
     */
    public void exchange(int userId, long welfareId, String address, String name, String phone, String email,
                         BaseHttpCallBack<ExchangeResponse> callBack) {
        send("exchange", callBack, "userId", userId, "welfareId", welfareId, "address", address, "name", name,
                "phone", phone, "email", email);
    }

    public void createRandomIntegral(int userId, int type, BaseHttpCallBack<CreateRandomIntegralInfoResponse> callBack) {
        send("createRandomIntegral", callBack, "userId", userId, "type", type);
    }

    public void addReadedNum(int imageTextId, BaseHttpCallBack<AddReadNumResponse> callBack) {
        send("addReadedNum", callBack, "imageTextId", imageTextId);
    }

    public void getVideoList(int pageNum, int pageSize,
                             BaseHttpCallBack<BaseHttpListResponse<BaseResultResponse<VideoInfoResponse>>> callBack) {
        send("getVideoList", callBack, "pageNum", pageNum, "pageSize", pageSize);
    }

    public void getPrizeList(int pageNum, int pageSize, BaseHttpCallBack<BaseHttpListResponse<PrizeInfoModel>> callBack) {
        send("getPrizeList", callBack, "pageNum", pageNum, "pageSize", pageSize);
    }

    public void luckDraw(int userId, int prizeId, BaseHttpCallBack<ExchangeResponse> callBack) {
        send("luckDraw", callBack, "userId", userId, "prizeId", prizeId);
    }

    public void getExchangeRecordList(int userId, int pageNum, int pageSize,
                                      BaseHttpCallBack<BaseHttpListResponse<ExchangeRecordListModel>> callBack) {
        send("getExchangeRecordList", callBack, "userId", userId, "pageNum", pageNum, "pageSize", pageSize);
    }

    /**
     * Posts the name/value pairs to base URL + "api/" + method. The answer is parsed off the main
     * thread; onSuccess or onFail, then onComplete, run on the main thread.
     */
    private <T> void send(String method, final BaseHttpCallBack<T> callBack, Object... params) {
        // params must alternate name and value; with an odd count params[i + 1] throws before the
        // request is made.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            // A null value becomes an empty field rather than the text null that String.valueOf
            // would give: ("email", null) sends email=.
            form.add((String) params[i], params[i + 1] == null ? "" : String.valueOf(params[i + 1]));
        }
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(AppUtils.getBaseUrl(BaseAppContext.getApplicationContext()) + "api/" + method)
                .post(form.build())
                .build();
        // Resolved before onStart, so a callback class without a usable type argument fails in the
        // caller before any callback runs.
        final Type type = answerType(callBack);
        // Posting through this handler is what moves every result callback onto the main thread,
        // whichever OkHttp thread finished the call.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs on the calling thread before the call is queued, so it comes before the posted
        // onSuccess or onFail.
        callBack.onStart();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(mainHandler, callBack, null, message(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // A non-2xx status takes the same onFail path: a 500 answer gives the message
                    // "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // An empty body parses to null and reaches onSuccess as null data; malformed
                    // JSON throws and goes to onFail.
                    T data = gson.fromJson(response.body().string(), type);
                    finish(mainHandler, callBack, data, null);
                } catch (Exception e) {
                    // Status, read and parse errors all end here as one onFail with the
                    // exception's message.
                    finish(mainHandler, callBack, null, message(e));
                } finally {
                    // Closes the response in every case, releasing its connection back to the
                    // pool.
                    response.close();
                }
            }
        });
    }

    /**
     * One runnable keeps onSuccess or onFail and then onComplete back to back on the main thread;
     * only a null error selects success, so data itself may be null.
     */
    private <T> void finish(Handler mainHandler, final BaseHttpCallBack<T> callBack, final T data, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFail(error);
                }
                // Skipped if onSuccess or onFail throws, since that exception leaves the runnable
                // first.
                callBack.onComplete();
            }
        });
    }

    /**
     * The X of the anonymous callback's "BaseHttpCallBack<X>" (its generic interface, or its
     * generic superclass if the callback extends a class).
     */
    private static Type answerType(BaseHttpCallBack<?> callBack) {
        // Only the first declared interface is read, so BaseHttpCallBack must come first in the
        // class's implements list.
        Type[] interfaces = callBack.getClass().getGenericInterfaces();
        // A class with no interfaces is read through its superclass, e.g. class Cb extends
        // Base<Foo> gives Base<Foo>.
        Type type = interfaces.length > 0 ? interfaces[0] : callBack.getClass().getGenericSuperclass();
        // Argument 0 keeps the full nested type:
        // BaseHttpCallBack<BaseHttpResponse<UserInfoResponse>> gives
        // BaseHttpResponse<UserInfoResponse>, so Gson fills data as a UserInfoResponse.
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    private static String message(Exception e) {
        // Throwable.toString gives at least the class name, so the error is never null and finish
        // never takes a failure for success.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
