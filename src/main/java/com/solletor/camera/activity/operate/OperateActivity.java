/*
 * An activity that adds nothing to BaseActivity; its onCreate only forwards to the superclass.
 */
package com.solletor.camera.activity.operate;

import android.os.Bundle;

import com.solletor.camera.activity.BaseActivity;

public class OperateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
