/*
 * Abstract base that implements Sequence and adds no members of its own.
 */
package data.sequence;

public abstract class BaseSequence
implements Sequence {
}
