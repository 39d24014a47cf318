/* Stand-in for the 360 game SDK's screen activity; the Matrix stand-in shows its screens as dialogs instead. */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
