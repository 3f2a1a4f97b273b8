/*
 * Shared parent of the payment and seat screens; adds nothing to ActionBarActivity.
 */
package com.norvania.cinema;

import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {
}
