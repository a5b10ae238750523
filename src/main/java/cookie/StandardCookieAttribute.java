/*
 * Attribute handler naming a cookie attribute by integer kind: 0 comment, 1 expires, 2 max-age, 3
 * secure, anything else version.
 */
package cookie;

import attributes.AttributeHandler;

public final class StandardCookieAttribute extends android.support.v4.media.session.b_2 implements AttributeHandler {
    public final int attributeKind;

    @Override
    public final String getName() {
        switch (attributeKind) {
            case 0: return "comment";
            case 1: return "expires";
            case 2: return "max-age";
            case 3: return "secure";
            default: return "version";
        }
    }
    /**
     * The array form always takes kind 1, so its name is expires.
     */
    public StandardCookieAttribute(String[] values) {
        this.attributeKind = 1;
        values.clone();
    }
    public StandardCookieAttribute(int kind) {
        this.attributeKind = kind;
    }
}
