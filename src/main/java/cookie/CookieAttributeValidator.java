/*
 * Reports a cookie attribute name chosen by an integer kind. It also acts as a menu listener whose
 * callbacks do nothing or refuse, and as a factory whose c method returns a new b0_2(true)
 * whatever class is passed.
 */
package cookie;

import androidx.fragment.app.b0_2;
import androidx.lifecycle.Q_2;
import androidx.lifecycle.U_2;

import attributes.AttributeHandler;
import attributes.AttributeRule;
import extensions.Extension;
import menu.MenuListener;
import menu.MenuModel;

public final class CookieAttributeValidator implements AttributeRule, AttributeHandler, U_2, Extension, MenuListener {
    public final int attributeKind;

    @Override
    public void notifyMenu(MenuModel menu, boolean flag) {
    }
    @Override
    public String getName() {
        // Kinds 3 and 7 both map to domain; any kind not listed, such as 9 or 10, falls back to
        // version.
        switch (this.attributeKind) {
            case 3: return "domain";
            case 5: return "commenturl";
            case 6: return "discard";
            case 7: return "domain";
            case 8: return "port";
            default: return "version";
        }
    }

    @Override
    public Q_2 c(Class cls) {
        return new b0_2(true);
    }

    @Override
    public boolean acceptMenu(MenuModel menu) {
        return false;
    }

    /**
     * The flag is ignored, and this form only stores the kind without running the switch, so the
     * handlers nested in the kind 9 list are built without recursing.
     */
    public CookieAttributeValidator(int kind, boolean flag) {
        this.attributeKind = kind;
    }
    public CookieAttributeValidator(int kind) {
        this.attributeKind = kind;
        String[] stringArray = null;
        // The spec built here is not kept.
        switch (kind) {
            // Kind 9 lists ten handlers whose names include version, domain, port, max-age,
            // secure, comment, commenturl and discard; kinds 4, 2 and any other kind each build a
            // CookieSpec variant instead.
            case 9: {
                AttributeHandler[] attrHandlers = new AttributeHandler[]{new CookieAttributeValidator(10, false), new CookieRuleAttribute(27), new CookieAttributeValidator(7, false), new CookieAttributeValidator(8, false), new StandardCookieAttribute(2), new StandardCookieAttribute(3), new StandardCookieAttribute(0), new StandardCookieAttribute(CookieSpec.defaultKind), new CookieAttributeValidator(5, false), new CookieAttributeValidator(6, false)};
                new Rfc2965Spec(attrHandlers, 1);
                break;
            } 
            case 4: {
                new CookieSpec(false, null);
                break;
            } 
            case 2: {
                new CookieSpec(stringArray, 2);
                break;
            } 
            default: {
                new CookieSpec(stringArray, 0);
                break;
            } 
        } 
    }
}
