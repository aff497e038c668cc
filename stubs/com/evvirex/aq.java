// Stand-in for an obfuscated Activity of the bundled ad/push SDK: a plain Activity.
package com.evvirex;

import android.app.Activity;

public class aq extends Activity {
}
