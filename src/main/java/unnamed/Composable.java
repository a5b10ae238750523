/*
 * Declares operations that compose values with ChainSource, ResultHandler and Handle objects;
 * implementations define their behaviour.
 */
package unnamed;

public interface Composable {
   Composable withWrapper(ChainSource chainSource);

   Object transformResult(Object initial, ResultHandler resultHandler);

   Composable chainWith(Composable other);

   Handle resolveHandle(ChainSource chainSource);
}
