/*
 * Bridges ContentInfoCompat to the platform API for receiving content into a View, and converts
 * what the view leaves unconsumed back to the compat type.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ViewReceiveContent {
   public static ContentInfoCompat performReceiveContent(View view, ContentInfoCompat payload) {
      ContentInfo info = payload.compat.toContentInfo();
      Objects.requireNonNull(info);
      ContentInfo result = view.performReceiveContent(info);

      // Android returns null when the view consumed all the content. When it returns the same
      // ContentInfo, the original payload is reused rather than wrapped again.
      if (result == null) {
         return null;
      } else {
         return result == info ? payload : new ContentInfoCompat(new ContentWrapper(result));
      }
   }

   public static String[] getMimeTypes(View view) {
      return view.getReceiveContentMimeTypes();
   }
}
