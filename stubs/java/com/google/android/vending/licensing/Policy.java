// Stand-in for the Google Play Licensing library (LVL), which is not served here: the response codes of its Policy.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
