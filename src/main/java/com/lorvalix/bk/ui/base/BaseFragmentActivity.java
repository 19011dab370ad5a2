package com.lorvalix.bk.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvalix.bk.utils.ScreenManager;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().pushActivity(this);
    }

    /**
     * Not called here: subclasses call it themselves once their content view is set.
     */
    protected void initView() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenManager.getScreenManager().removeActivity(this);
    }
}
