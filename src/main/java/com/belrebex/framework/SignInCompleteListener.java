/*
 * Receives the results of the two asynchronous Play Games steps that GooglePlaySignIn starts,
 * chosen by mode: 0 for the silent sign-in, and any other value for the current-player lookup.
 */
package com.belrebex.framework;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignInCompleteListener implements OnCompleteListener {
    public final int mode;
    public final GooglePlaySignIn signIn;

    public SignInCompleteListener(GooglePlaySignIn googlePlaySignIn, int mode) {
        this.mode = mode;
        this.signIn = googlePlaySignIn;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        switch (this.mode) {
            case 0:
                // A failed silent sign-in falls back to the interactive sign-in intent, started on
                // the activity with request code 1001; signingIn stays set meanwhile.
                if (!task.isSuccessful()) {
                    signIn.services.activity.startActivityForResult(signIn.signInClient.getSignInIntent(), 1001);
                    return;
                } else {
                    signIn.onSignedIn((GoogleSignInAccount) task.getResult());
                    return;
                }
            default:
                // A failed lookup stores a null player and passes a null name. listenerActivity is
                // used directly because onSignedIn only starts this lookup when it is non-null.
                Player player = task.isSuccessful() ? (Player) task.getResult() : null;
                signIn.services.playerInfo.currentPlayer = player;
                signIn.services.listenerActivity.setPlayerName(player != null ? player.getDisplayName() : null, true);
                // Billing resumes once the player is known; onSignedIn asked before the lookup answered.
                if (signIn.services.billingServices != null) {
                    signIn.services.billingServices.onPlayServicesConnected();
                }
                return;
        }
    }
}
