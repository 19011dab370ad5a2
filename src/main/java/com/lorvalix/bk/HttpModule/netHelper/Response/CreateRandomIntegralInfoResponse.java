package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Answer of createRandomIntegral: the user's new total.
 */
public class CreateRandomIntegralInfoResponse {
    private int newIntegral;

    public int getNewIntegral() {
        return newIntegral;
    }
}
