/*
 * One place for the key strings of user values such as id, points, sign-in and binding state, so
 * writers and readers of an entry use identical keys.
 */
package com.lorvalix.bk.constant;

public class SPKey {
    public static final String USER_ID = "user_id";
    public static final String USER_INTEGRAL = "user_integral";
    public static final String AD_SWITCH = "ad_switch";
    public static final String USER_NICK_NAME = "user_nick_name";
    public static final String IS_SIGN_IN = "is_sign_in";
    public static final String IS_BINDING = "is_binding";
    public static final String USER_AGREE_AGREEMENT = "user_agree_agreement";
    public static final String USER_ACCOUNT_ID = "user_account_id";
    public static final String USER_PASSWORD = "user_password";
}
