/*
 * Attribute handler whose name is always domain, whatever kind it is given.
 */
package cookie;

import handlers.BaseAttributeHandler;

public final class DomainCookieAttribute extends BaseAttributeHandler {
    @Override
    public final String getName() {
        return "domain";
    }
    public DomainCookieAttribute(int kind) {
        super(kind);
    }
}
