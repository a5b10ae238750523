/*
 * Abstract Sequence that is also Cloneable. It declares indexed access and appending for two
 * collections: PurchaseResult spans and Item entries.
 */
package data.sequence;

import core.Item;
import core.PurchaseResult;

public abstract class MutableBuffer
implements Sequence,
Cloneable {
    public abstract int spanCount();

    public abstract PurchaseResult getSpan(int index);

    public abstract void addSpan(PurchaseResult span);

    public abstract int size();

    public abstract Item getItem(int index);

    public abstract void addItem(Item item);
}
