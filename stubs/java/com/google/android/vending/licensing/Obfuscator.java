// Stand-in for com.google.android.vending.licensing.Obfuscator (LVL): what a policy stores its answers with.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
