/*
 * Registers each activity with ScreenManager on create and removes it on destroy. onCreate calls
 * initView right after super.onCreate, so a subclass sets its content view and finds its views
 * before anything after super.onCreate in its own onCreate runs.
 */
package com.lorvalix.bk.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvalix.bk.utils.ScreenManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().pushActivity(this);
        initView();
    }

    /**
     * Subclasses set their content view and look up their views here.
     */
    protected void initView() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenManager.getScreenManager().removeActivity(this);
    }
}
