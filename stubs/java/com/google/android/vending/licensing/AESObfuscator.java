// Stand-in for the Google Play Licensing library (LVL), which is not served here: takes the salt and ids and derives
// nothing from them.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
