// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth). There is one
// local account: silent sign-in always succeeds, the scopes asked for are granted and kept on the
// account, and sign-out clears it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public final class GoogleSignIn {
    /** The account signed in, null when signed out. */
    static volatile GoogleSignInAccount account;
    /** The options of the last client made: what the interactive sign-in grants. */
    static volatile GoogleSignInOptions asked = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        asked = options;
        return new GoogleSignInClient(options);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.scopes.containsAll(Arrays.asList(scopes));
    }

    /**
     * Grants the scopes to the account at once; they stay until sign-out. The consent screen is
     * started for requestCode, so its answer reaches the activity's onActivityResult.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        account.scopes.addAll(Arrays.asList(scopes));
        activity.startActivityForResult(new Intent("com.google.android.gms.auth.GRANT_PERMISSIONS"), requestCode);
    }

    /** The answer of the interactive sign-in: the local account, unless it came back without data (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new Exception("12501: sign-in cancelled"));
        return Tasks.forResult(signIn(asked));
    }

    static synchronized GoogleSignInAccount signIn(GoogleSignInOptions options) {
        GoogleSignInAccount old = account;
        GoogleSignInAccount now = new GoogleSignInAccount(options.email || (old != null && old.email != null));
        now.scopes.addAll(options.scopes);
        if (old != null) now.scopes.addAll(old.scopes);
        account = now;
        return now;
    }
}
