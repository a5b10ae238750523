// Stand-in for com.google.android.vending.licensing.NullDeviceLimiter (LVL): no limit on devices.
package com.google.android.vending.licensing;

public class NullDeviceLimiter {
}
