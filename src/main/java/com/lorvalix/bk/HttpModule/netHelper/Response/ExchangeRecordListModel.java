package com.lorvalix.bk.HttpModule.netHelper.Response;

import java.util.List;

/**
 * The result part of the user's exchange records.
 */
public class ExchangeRecordListModel {
    private List<ExchangeRecordModel> list;

    public List<ExchangeRecordModel> getList() {
        return list;
    }
}
