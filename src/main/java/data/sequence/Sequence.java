package data.sequence;

import core.Item;
import core.PurchaseResult;

/**
 * Interface that combines Item and PurchaseResult and adds no members.
 */
public interface Sequence
extends Item,
PurchaseResult {
}
