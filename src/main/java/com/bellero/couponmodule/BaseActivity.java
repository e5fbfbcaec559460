package com.bellero.couponmodule;

import android.app.Activity;

/**
 * Base of the coupon screens. They use only Activity's own members.
 */
public class BaseActivity extends Activity {
}
