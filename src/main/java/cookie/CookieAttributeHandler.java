/*
 * Base for types that hold attribute handlers in a concurrent map keyed by each handler's getName
 * value; subclasses supply their attribute name and how a cookie is changed.
 */
package cookie;

import androidx.emoji2.text.t_2;

import attributes.AttributeHandler;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CookieAttributeHandler {
    // Handlers keyed by their attribute name.
    public Object attrHandlers;

    public abstract String getAttributeName ();

    public abstract void applyTo (t_2 cookie);

    public CookieAttributeHandler(AttributeHandler... handlers) {
        // Handlers sharing a name overwrite each other, so the last one in the array wins.
        this.attrHandlers = new ConcurrentHashMap(handlers.length);
        for (AttributeHandler attrHandler : handlers) {
            ((ConcurrentHashMap) this.attrHandlers).put(attrHandler.getName (), attrHandler);
        }
    }
    public CookieAttributeHandler() {
    }
}
