// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth): the one
// local account. It carries an email and an android Account only when the email was asked for.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    final String email;
    final Set<Scope> scopes = java.util.Collections.synchronizedSet(new HashSet<>());

    GoogleSignInAccount(boolean withEmail) {
        email = withEmail ? "player@localhost" : null;
    }

    public String getId() {
        return "100000000000000000001";
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public boolean isExpired() {
        return false;
    }

    /** A copy: changing it grants nothing. */
    public Set<Scope> getGrantedScopes() {
        synchronized (scopes) {
            return new HashSet<>(scopes);
        }
    }
}
