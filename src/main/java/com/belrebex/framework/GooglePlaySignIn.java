/*
 * Signs the player into Google Play Games, reusing a cached unexpired account when it fits and
 * otherwise starting a silent sign-in whose outcome SignInCompleteListener reports back. On
 * success it looks up the current player for the listener activity and notifies the billing
 * services. signingIn is set when a sign-in starts and cleared only in onSignedIn, so further
 * signIn calls without a usable cached account do nothing meanwhile.
 */
package com.belrebex.framework;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;

public final class GooglePlaySignIn {
    public GoogleSignInClient signInClient;
    public final FeralGooglePlayServices services;
    public boolean signingIn;

    public GooglePlaySignIn(FeralGooglePlayServices feralGooglePlayServices) {
        this.services = feralGooglePlayServices;
        this.signingIn = false;
    }

    public final void signIn(boolean withEmail) {
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(services.activity);
        // With withEmail set, a cached account also needs getAccount to be non-null; otherwise a
        // fresh sign-in is requested.
        if (lastSignedInAccount != null && !lastSignedInAccount.isExpired() && (!withEmail || lastSignedInAccount.getAccount() != null)) {
            onSignedIn(lastSignedInAccount);
            return;
        }
        if (!this.signingIn) {
            this.signingIn = true;
            // The games scope is always requested; the id is added in debug mode, and the id plus
            // the email when withEmail is set.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES_LITE);
            if (services.debugMode) {
                builder.requestId();
            }
            if (withEmail) {
                builder.requestId().requestEmail();
            }
            GoogleSignInOptions options = builder.build();
            this.signInClient = GoogleSignIn.getClient(services.activity, options);
            this.signInClient.silentSignIn().addOnCompleteListener(new SignInCompleteListener(this, 0));
        }
    }

    public final void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        googleSignInAccount.getGrantedScopes().toString();
        googleSignInAccount.getId();
        googleSignInAccount.getEmail();
        if (services.listenerActivity != null) {
            // Without the games scope no player lookup is made, so the name is set to an empty
            // string straight away.
            if (googleSignInAccount.getGrantedScopes().contains(Games.SCOPE_GAMES_LITE)) {
                Games.getPlayersClient(services.activity, googleSignInAccount).getCurrentPlayer().addOnCompleteListener(new SignInCompleteListener(this, 1));
            } else {
                services.listenerActivity.setPlayerName("", true);
            }
        }
        FeralGoogleBillingServices feralGoogleBillingServices = services.billingServices;
        if (feralGoogleBillingServices != null) {
            feralGoogleBillingServices.onPlayServicesConnected();
        }
        this.signingIn = false;
    }
}
