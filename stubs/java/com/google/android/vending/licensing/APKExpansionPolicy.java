// Stand-in for com.google.android.vending.licensing.APKExpansionPolicy (LVL): holds the expansion files a
// licensed answer names. The licence server stand-in never answers licensed, so it stays empty.
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;

public class APKExpansionPolicy implements Policy {
    private final ArrayList<String> urls = new ArrayList<>();
    private final ArrayList<String> fileNames = new ArrayList<>();

    public APKExpansionPolicy(Context context, Obfuscator obfuscator) {
    }

    public void resetPolicy() {
        urls.clear();
        fileNames.clear();
    }

    public int getExpansionURLCount() {
        return urls.size();
    }

    public String getExpansionURL(int index) {
        return index < urls.size() ? urls.get(index) : null;
    }

    public String getExpansionFileName(int index) {
        return index < fileNames.size() ? fileNames.get(index) : null;
    }
}
