package com.solletor.camera.activity.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.activity.WeberActivity;

public class PaymentActivity extends WeberActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page URL comes from the EXTRA_DATA extra. A null or empty value leaves the
        // web view unloaded.
        String url = getIntent().getStringExtra(ValueStore.EXTRA_DATA);
        if (!TextUtils.isEmpty(url)){
            getWeber().loadUrl(url);
        }
    }
}
