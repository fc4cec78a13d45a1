// Stand-in for the NIFTY Cloud mobile backend SDK (NCMB.jar), which is not served here: accepts the set-up calls and
// connects to nothing.
package com.nifty.cloud.mb;

import android.content.Context;

public class NCMB {
    public static void initialize(Context context, String applicationKey, String clientKey) {
    }

    public static void enableResponseValidation(boolean enable) {
    }
}
