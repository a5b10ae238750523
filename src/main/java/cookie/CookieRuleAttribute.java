/*
 * Attribute handler that passes its kind straight to BaseAttributeHandler, adding nothing.
 */
package cookie;

import handlers.BaseAttributeHandler;

public final class CookieRuleAttribute extends BaseAttributeHandler {
    public CookieRuleAttribute(int kind) {
        super(kind);
    }
}
