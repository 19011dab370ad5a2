package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Answer of signIn: the points given, the sign-in state and the new total.
 */
public class SignInResponse {
    private int randomIntegral;
    private int isSign;
    private int newIntegral;

    public int getRandomIntegral() {
        return randomIntegral;
    }

    public int getIsSign() {
        return isSign;
    }

    public int getNewIntegral() {
        return newIntegral;
    }
}
