package com.ralvodor.wallet.mywallet;

import android.app.Activity;

/**
 * The wallet screen of the larger program; the "mine" tab only opens it.
 */
public class MyWalletActivity extends Activity {
}
