// Stand-in for com.google.android.vending.licensing.AESObfuscator (LVL). Nothing is stored, so nothing is
// encrypted; salt and device id may be null (no ANDROID_ID under the test host).
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
