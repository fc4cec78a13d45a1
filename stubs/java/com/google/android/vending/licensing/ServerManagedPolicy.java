// Stand-in for the Google Play Licensing library (LVL), which is not served here: the policy handed to the checker.
// The stand-in checker refuses whatever the policy, so it keeps nothing.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
