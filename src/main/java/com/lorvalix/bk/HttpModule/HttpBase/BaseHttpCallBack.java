package com.lorvalix.bk.HttpModule.HttpBase;

/**
 * Callbacks of one request, called on the main thread in this order: onStart, then onSuccess or
 * onFail, then onComplete. T is the type the JSON answer is parsed into.
 */
public interface BaseHttpCallBack<T> {

    void onStart();

    void onSuccess(T data);

    void onFail(String errorMsg);

    void onComplete();
}
