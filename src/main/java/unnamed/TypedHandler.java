/*
 * A small handler object; kind picks the branch in attributeName and onEvent. The constructors
 * only record kind. The billing client builder keeps one of kind 15, which takes the default
 * branches.
 */
package unnamed;

import org.json.JSONObject;

public final class TypedHandler {
   /**
    * Branches on 23, 25, 26 and 27 in attributeName, and on 19 in onEvent;
    * all other values take the default branches.
    */
   public final int kind;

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

   private final void handleEvent(int code, Object value) {
   }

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
