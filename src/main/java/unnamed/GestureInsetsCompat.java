/*
 * Adds gesture and tappable-element insets to WindowInsetsBase. Each value is converted from the
 * platform WindowInsets on first request, then cached in its field.
 */
package unnamed;

import android.view.WindowInsets;

public class GestureInsetsCompat extends WindowInsetsBase {
   public InsetsValue systemGestureInsets = null;
   public InsetsValue mandatorySystemGestureInsets = null;
   public InsetsValue tappableElementInsets = null;

   public GestureInsetsCompat(InsetsSource windowInsetsSource, WindowInsets insets) {
      super(windowInsetsSource, insets);
   }

   @Override
   public InsetsValue getMandatorySystemGestureInsets() {
      // Null means not yet computed. Later calls reuse the stored conversion and skip the platform
      // query unless fromPlatform returned null.
      if (this.mandatorySystemGestureInsets == null) {
         this.mandatorySystemGestureInsets = InsetsValue.fromPlatform(this.platformInsets.getMandatorySystemGestureInsets());
      }

      return this.mandatorySystemGestureInsets;
   }

   @Override
   public InsetsValue getSystemGestureInsets() {
      if (this.systemGestureInsets == null) {
         this.systemGestureInsets = InsetsValue.fromPlatform(this.platformInsets.getSystemGestureInsets());
      }

      return this.systemGestureInsets;
   }

   @Override
   public InsetsValue getTappableElementInsets() {
      if (this.tappableElementInsets == null) {
         this.tappableElementInsets = InsetsValue.fromPlatform(this.platformInsets.getTappableElementInsets());
      }

      return this.tappableElementInsets;
   }

   /**
    * Overrides the base setter with an empty body, so stable insets passed here are dropped.
    */
   @Override
   public void setStableInsets(InsetsValue stableInsets) {
   }
}
