/*
 * Shows the exchange-details layout, with no data binding or behaviour of its own.
 */
package com.lorvalix.bk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorvalix.bk.R;

public class ExchangeDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_details);
    }
}
