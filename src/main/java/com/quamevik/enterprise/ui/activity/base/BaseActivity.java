package com.quamevik.enterprise.ui.activity.base;

import android.app.Activity;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {
}
