/*
 * Resumable frame: when resumed, it stores the value, sets the sign bit of label, and re-enters
 * the delegate's execute with itself as argument.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {
   public final ContinuationState delegate;
   public ContinuationState owner;
   public Object result;
   public int label;

   public SuspendContinuation(ContinuationState state, ContinuationBase completion) {
      super(completion);
      this.delegate = state;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.delegate.execute(this);
   }
}
