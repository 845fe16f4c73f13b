package com.altenor.sydEnterprise;

import android.app.Activity;

/**
 * The screen the splash opens once permissions are granted; the main screen itself is beyond
 * this code.
 */
public class MainActivity extends Activity {
}
