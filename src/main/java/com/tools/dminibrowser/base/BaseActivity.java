/*
 * Template for screens: onCreate sets the layout that getLayoutResId names, then calls initData
 * with the saved state, so subclasses implement those two methods instead of onCreate.
 */
package com.tools.dminibrowser.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    public abstract int getLayoutResId();

    /**
     * Runs once the layout is set, so views can be looked up.
     */
    public abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initData(savedInstanceState);
    }
}
