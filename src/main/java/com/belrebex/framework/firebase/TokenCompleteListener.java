package com.belrebex.framework.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands the messaging token to native code once the token request completes; a failed request
 * hands nothing.
 */
public final class TokenCompleteListener implements OnCompleteListener<String> {
    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            FeralCloudMessagingService.nativeTokenObtained(task.getResult());
        }
    }
}
