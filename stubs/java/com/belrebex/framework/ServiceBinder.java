// Stand-in for the licensing library's LicenseChecker (LVL; renamed in this app, checkAccess inlined by
// its caller): queued checks go to the licence server stand-in, which always refuses. As in LVL, the
// answers come on a worker thread.
package com.belrebex.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.vending.licensing.LicenseServer;
import com.google.android.vending.licensing.Policy;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class ServiceBinder {
    public static final Random random = new Random();

    public final LicenseObfuscator policy;
    public final String packageName;
    public final int versionCode;
    public final Queue<LicenseCheckTask> pendingChecks = new LinkedList<>();

    public ServiceBinder(Context context, LicenseObfuscator policy, String encodedPublicKey) {
        this.policy = policy;
        this.packageName = context.getPackageName();
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.versionCode = version;
    }

    /** Sends every queued check to the licence server stand-in. */
    public synchronized void runChecks() {
        final LicenseCheckTask[] tasks = pendingChecks.toArray(new LicenseCheckTask[0]);
        pendingChecks.clear();
        new Thread(() -> {
            for (LicenseCheckTask task : tasks) {
                int response = LicenseServer.checkLicense(task.packageName, task.nonce);
                if (response == Policy.LICENSED) {
                    task.callback.allow(response);
                } else {
                    task.callback.dontAllow(LicenseObfuscator.NOT_LICENSED);
                }
            }
        }, "ServiceBinder").start();
    }
}
