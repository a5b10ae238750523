// Stand-in for com.google.android.vending.licensing.Policy (LVL): the licence answers.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
}
