/*
 * Empty abstract base that only declares Cloneable and Serializable.
 */
package cookie;

import java.io.Serializable;

public abstract class CookieBase implements Cloneable, Serializable {
}
