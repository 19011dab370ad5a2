package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Whether the device's user signed in today and whether a mobile is bound (1 = yes).
 */
public class IsSignInResponse {
    private int isSign;
    private int isNotAlreadyBinding;

    public int getIsSign() {
        return isSign;
    }

    public int getIsNotAlreadyBinding() {
        return isNotAlreadyBinding;
    }
}
