// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): hands out a local
// token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * A fixed token, unlike the real server-issued one.
     */
    public Task<String> getToken() {
        return Tasks.forResult("local-messaging-token");
    }
}
