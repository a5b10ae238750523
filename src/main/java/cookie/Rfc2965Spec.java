/*
 * Cookie spec built from handlers and a kind that reports itself as rfc2965.
 */
package cookie;

import attributes.AttributeHandler;

public final class Rfc2965Spec extends CookieSpec {
    @Override
    public final String toString() {
        return "rfc2965";
    }
    public Rfc2965Spec(AttributeHandler[] handlers, int kind) {
        super(handlers, kind);
    }
}
