/*
 * Implements a node of a doubly linked list whose links are updated without locks, through Unsafe
 * volatile reads, writes and compare-and-swap on two volatile fields. The next field is null while
 * the node has no successor, holds the successor node, or holds the Markers.REMOVED marker, which
 * blocks appends for good. setNextIfAbsent and markNextAsDeleted race for the empty next slot, so
 * exactly one of them wins. removeMarkedNodes uses findPrevAlive and isRemoved to splice nodes
 * flagged as removed out of both directions.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public abstract class LinkedNode {
   /**
    * Goes only from null to a node or to Markers.REMOVED, through compare-and-swap, and
    * getNextNode reports the marker as null.
    */
   private volatile Object _next$volatile;

   public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "_next$volatile");
   /**
    * Raw field offset used for every read and compare-and-swap of next; the methods here only
    * null-check nextUpdater and never call it.
    */
   public static final long nextOffset;

   private volatile Object _prev$volatile;

   public static final AtomicReferenceFieldUpdater prevUpdater;
   public static final long prevOffset;

   static {
      // Any reflection failure, such as a missing field, is rethrown unchanged, so the class fails
      // to initialise.
      try {
         Unsafe unsafe = UnsafeHolder.UNSAFE;
         nextOffset = unsafe.objectFieldOffset(LinkedNode.class.getDeclaredField("_next$volatile"));
         prevUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "_prev$volatile");
         prevOffset = unsafe.objectFieldOffset(LinkedNode.class.getDeclaredField("_prev$volatile"));
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public LinkedNode(NodeValue prev) {
      this._prev$volatile = prev;
   }

   /**
    * After this volatile write, findPrevAlive on this node returns null and removeMarkedNodes
    * keeps this back link null.
    */
   public final void clearPrev() {
      prevUpdater.getClass();
      UnsafeHolder.UNSAFE.putObjectVolatile(this, prevOffset, null);
   }

   /**
    * Walks back while the current predecessor is removed. For A <- B(removed) <- C(removed) <-
    * this, it returns A, or null if the chain runs out first.
    */
   public final LinkedNode findPrevAlive() {
      LinkedNode p;
      LinkedNode prev = (p = this.getPrev());

      while((p == null ? null : (p.isRemoved() ? p : null)) != null) {
         prevUpdater.getClass();
         prev = (p = (LinkedNode) UnsafeHolder.UNSAFE.getObjectVolatile(p, prevOffset));
      }

      return prev;
   }

   public final LinkedNode getNextNode() {
      Object raw = this.getRawNext();
      return raw == Markers.REMOVED ? null : (LinkedNode) raw;
   }

   public final Object getRawNext() {
      nextUpdater.getClass();
      return UnsafeHolder.UNSAFE.getObjectVolatile(this, nextOffset);
   }

   public final LinkedNode getPrev() {
      prevUpdater.getClass();
      return (LinkedNode) UnsafeHolder.UNSAFE.getObjectVolatile(this, prevOffset);
   }

   /**
    * Succeeds only while next is still null. The loop retries only if the swap fails and a reread
    * still sees null, so it returns false once a successor or the marker is present.
    */
   public final boolean markNextAsDeleted() {
      MarkerToken r = Markers.REMOVED;

      Object current;
      do {
         nextUpdater.getClass();
         Unsafe uns = UnsafeHolder.UNSAFE;
         long offs = nextOffset;
         if (uns.compareAndSwapObject(this, offs, null, r)) {
            return true;
         }
         uns = UnsafeHolder.UNSAFE;
         offs = nextOffset;
         current = uns.getObjectVolatile(this, offs);
      } while(current == null);

      return false;
   }

   /**
    * Nothing to unlink when next is null or already the marker.
    */
   public final void removeMarkedNodes() {
      if (this.getNextNode() == null) {
         return;
      }

      retry:
      while(true) {
         // The nearest live predecessor is found again on every retry, because neighbours may have
         // been removed meanwhile.
         LinkedNode prev = this.findPrevAlive();
         LinkedNode candidate = this.getNextNode();
         candidate.getClass();

         // Skip forward past removed nodes, stopping at the tail.
         LinkedNode next;
         // Stops at the first live successor, or at a removed node that has no successor, so the
         // tail is never skipped past.
         while(true) {
            next = candidate;
            if (next.isRemoved()) {
               candidate = next.getNextNode();
               if (candidate != null) {
                  continue;
               }
            }
            break;
         }

         while(true) {
            prevUpdater.getClass();
            Unsafe uns = UnsafeHolder.UNSAFE;
            long offs = prevOffset;
            Object prevRaw = uns.getObjectVolatile(next, offs);
            // A back link that is already null stays null, so a cleared prev is never restored
            // here.
            LinkedNode newPrev = prevRaw == null ? null : prev;

            Unsafe casUns;
            do {
               casUns = UnsafeHolder.UNSAFE;
               // The swap expects the exact value just read; if another thread changed it, the
               // do-while exits and the outer loop rereads.
               if (casUns.compareAndSwapObject(next, prevOffset, prevRaw, newPrev)) {
                  if (prev != null) {
                     nextUpdater.getClass();
                     // After the back link is set, the forward link of the live predecessor is
                     // pointed straight at next, bypassing the removed nodes between them.
                     casUns.putObjectVolatile(prev, nextOffset, next);
                  }

                  // Starts over if next was removed and has gained a successor, or if prev was
                  // removed during the splice.
                  if (next.isRemoved() && next.getNextNode() != null || prev != null && prev.isRemoved()) {
                     continue retry;
                  }
                  return;
               }
            } while(casUns.getObjectVolatile(next, offs) == prevRaw);
         }
      }
   }

   /**
    * Returns false when next already holds a node or the REMOVED marker. A failed swap that still
    * reads null is treated as spurious and retried.
    */
   public final boolean setNextIfAbsent(NodeValue next) {
      Object newNext = next;

      while(true) {
         nextUpdater.getClass();
         Unsafe uns = UnsafeHolder.UNSAFE;
         long offs = nextOffset;
         if (uns.compareAndSwapObject(this, offs, null, newNext)) {
            return true;
         }

         uns = UnsafeHolder.UNSAFE;
         offs = nextOffset;
         if (uns.getObjectVolatile(this, offs) != null) {
            return false;
         }
         newNext = next;
      }
   }

   /**
    * findPrevAlive and removeMarkedNodes depend on this flag to decide which nodes to skip.
    */
   public abstract boolean isRemoved();

   // Rethrows any throwable unchanged, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
