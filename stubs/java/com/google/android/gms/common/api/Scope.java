// Stand-in for com.google.android.gms.common.api.Scope (play-services-base): an OAuth scope,
// equal to another when their URIs are equal.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String scopeUri) {
        uri = scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Scope && uri.equals(((Scope) o).uri));
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
