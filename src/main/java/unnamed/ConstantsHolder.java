/*
 * Holds one shared ConfiguredValue, built with argument 9 when the class initialises.
 */
package unnamed;

public abstract class ConstantsHolder implements Handle {
   public static final ConfiguredValue defaultInstance = new ConfiguredValue(9);
}
