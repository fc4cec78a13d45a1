// Stand-in for the Google Play Licensing library (LVL), which is not served here. There is no licence server: every
// check is refused with NOT_LICENSED, answered on the main thread. The key is not read.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(() -> callback.dontAllow(Policy.NOT_LICENSED));
    }

    public void onDestroy() {
    }
}
