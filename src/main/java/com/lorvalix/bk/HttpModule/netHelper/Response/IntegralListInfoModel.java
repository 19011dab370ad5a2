package com.lorvalix.bk.HttpModule.netHelper.Response;

/**
 * Row type of ConfirmOrderAdapter (it reads no members).
 */
public class IntegralListInfoModel {
}
