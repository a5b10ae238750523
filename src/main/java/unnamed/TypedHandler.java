/*
 * Implements many small handler interfaces in one class; kind picks the branch in createFactory,
 * attributeName and onEvent. The constructors only record kind. The static deleteSelectionAndSpans
 * helper uses no instance state: it deletes text around a collapsed cursor, counted in chars or in
 * code points, but only when SpanMarker spans overlap the range, and it widens the deletion to
 * cover those spans whole.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;

import org.json.JSONObject;

public final class TypedHandler implements ModelFactory, EventCallback, SettingsProvider, OpenHelperFactory, DescriptorSource, InstanceProvider, ResultSink, ValueFactory, AttributeHandler {
   /**
    * Branches on 7 in createFactory, on 23, 25, 26 and 27 in attributeName, and on 19 in onEvent;
    * all other values take the default branches.
    */
   public final int kind;

   public TypedHandler(int kind) {
      this.kind = kind;
      switch(kind) {
      case 24:
         new ConfigBase(false, null);
         return;
      case 29:
         new ConfigGroup(new AttributeHandler[]{new ConfiguredValue(0), new ConfiguredFlag(18, false), new TypedHandler(27, false), new TypedHandler(28, false), new ConfigEntry(2), new ConfigEntry(3), new ConfigEntry(0), new ConfigEntry(ConfigBase.DEFAULT_TYPE), new TypedHandler(25, false), new TypedHandler(26, false)}, 1);
         return;
      default:
         new ConfigBase((String[])null, 2);
      }

   }

   public TypedHandler(JSONObject object) {
      this.kind = 17;
      object.optString("billingPeriod");
      object.optString("priceCurrencyCode");
      object.optString("formattedPrice");
      object.optLong("priceAmountMicros");
      object.optInt("recurrenceMode");
      object.optInt("billingCycleCount");
   }

   public TypedHandler(int kind, boolean flag) {
      this.kind = kind;
   }

   // Deletes text around a collapsed selection, widened to cover any SpanMarker spans it touches.
   public static boolean deleteSelectionAndSpans(BatchEditor editor, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
      // A null editable or a negative length returns false without editing.
      if (editable != null && beforeLength >= 0 && afterLength >= 0) {
         int start = Selection.getSelectionStart(editable);
         int end = Selection.getSelectionEnd(editable);
         // Only a collapsed cursor qualifies; a real selection, or no selection (-1), leaves the
         // text alone.
         if (start != -1 && end != -1 && start == end) {
            int rangeEnd;
            // In code-point mode a surrogate pair counts as one unit. For "ab" plus a two-char
            // emoji with the cursor at 4 and beforeLength 2, the scan passes the pair, then 'b',
            // and start ends at 1.
            if (inCodePoints) {
               int remaining = Math.max(beforeLength, 0);
               int length = editable.length();
               startScan: {
                  // Steps back one char at a time. A low surrogate sets pendingLow, and the next
                  // char back must be a high surrogate before the pair is counted. A high
                  // surrogate met on its own is invalid.
                  if (start >= 0 && length >= start && remaining >= 0) {
                     invalidStart:
                     while(true) {
                        boolean pendingLow = false;
                        while(true) {
                           if (remaining == 0) {
                              break startScan;
                           }

                           // Running past the front clamps start to 0, unless half a pair is still
                           // pending, which is invalid.
                           if (--start < 0) {
                              if (pendingLow) {
                                 break invalidStart;
                              }

                              start = 0;
                              break startScan;
                           }

                           char ch = editable.charAt(start);
                           if (pendingLow) {
                              if (!Character.isHighSurrogate(ch)) {
                                 break invalidStart;
                              }

                              --remaining;
                              break;
                           }

                           if (!Character.isSurrogate(ch)) {
                              --remaining;
                              continue;
                           }

                           if (Character.isHighSurrogate(ch)) {
                              break invalidStart;
                           }

                           pendingLow = true;
                        }
                     }
                  }

                  // Reached on an unpaired surrogate or an out-of-range cursor; -1 makes the
                  // method return false.
                  start = -1;
               }

               int remainingAfter = Math.max(afterLength, 0);
               rangeEnd = editable.length();
               endScan: {
                  // Mirrors the backward scan: a high surrogate must be followed by a low one to
                  // count as one unit. Running off the end stops at the text length, unless a pair
                  // is split.
                  if (end >= 0 && rangeEnd >= end && remainingAfter >= 0) {
                     invalidEnd:
                     while(true) {
                        boolean pendingHigh = false;
                        while(true) {
                           if (remainingAfter == 0) {
                              rangeEnd = end;
                              break endScan;
                           }

                           if (end >= rangeEnd) {
                              if (pendingHigh) {
                                 break invalidEnd;
                              }

                              break endScan;
                           }

                           char ch = editable.charAt(end);
                           if (pendingHigh) {
                              if (!Character.isLowSurrogate(ch)) {
                                 break invalidEnd;
                              }

                              --remainingAfter;
                              ++end;
                              break;
                           }

                           if (!Character.isSurrogate(ch)) {
                              --remainingAfter;
                              ++end;
                              continue;
                           }

                           if (Character.isLowSurrogate(ch)) {
                              break invalidEnd;
                           }

                           ++end;
                           pendingHigh = true;
                        }
                     }
                  }

                  rangeEnd = -1;
               }

               if (start == -1 || rangeEnd == -1) {
                  return false;
               }
            } else {
               // Char mode only clamps to the text bounds: cursor 1 with beforeLength 5 gives
               // start 0.
               start = Math.max(start - beforeLength, 0);
               rangeEnd = Math.min(end + afterLength, editable.length());
            }

            // Nothing is deleted unless some SpanMarker overlaps the range; without one the method
            // returns false, even if the range holds text.
            SpanMarker[] spans = editable.getSpans(start, rangeEnd, SpanMarker.class);
            if (spans != null && spans.length > 0) {
               for (SpanMarker span : spans) {
                  int spanStart = editable.getSpanStart(span);
                  int spanEnd = editable.getSpanEnd(span);
                  // The range grows to cover every overlapping span whole: a range of 3 to 5
                  // touching a span of 2 to 8 becomes 2 to 8.
                  start = Math.min(spanStart, start);
                  rangeEnd = Math.max(spanEnd, rangeEnd);
               }

               // Clamped again to the text bounds after widening, before the delete.
               int deleteStart = Math.max(start, 0);
               int deleteEnd = Math.min(rangeEnd, editable.length());
               // The delete is bracketed by beginBatchEdit and endBatchEdit on editor.
               editor.beginBatchEdit();
               editable.delete(deleteStart, deleteEnd);
               editor.endBatchEdit();
               return true;
            }
         }
      }

      return false;
   }

   private final void handleEvent(int code, Object value) {
   }

   @Override
   public FactoryBase createFactory(Class modelClass) {
      switch(this.kind) {
      case 7:
         return new androidx.fragment.app.FragmentManagerViewModel(true);
      default:
         return new EmptyModel();
      }
   }

   @Override
   public CookieValue createCookieFromSpec(CookieSpec spec) {
      // Copies each field of spec into a new ManagedDatabase, whatever kind is.
      return new ManagedDatabase(spec.context, spec.name, spec.callback, spec.useNoBackupDirectory, spec.allowDataLossOnRecovery);
   }

   @Override
   public String attributeName() {
      // Kinds 23 and 27 both map to domain; any unlisted kind, including 24 and 28, falls through
      // to port.
      switch(this.kind) {
      case 23:
         return "domain";
      case 25:
         return "commenturl";
      case 26:
         return "discard";
      case 27:
         return "domain";
      default:
         return "port";
      }
   }

   @Override
   public void onEvent(int code, Object value) {
      switch(this.kind) {
      case 19:
         break;
      default:
         if (code == 6 || code == 7 || code == 8) {
            Throwable error = (Throwable)value;
         }
      }

   }
}
