package com.lorvalix.bk.HttpModule.netHelper.Response;

import java.util.List;

/**
 * The result part of the user's lucky-draw entries.
 */
public class LucyDrawRecordModel {
    private List<LuckDrawInfoModel> list;

    public List<LuckDrawInfoModel> getList() {
        return list;
    }
}
