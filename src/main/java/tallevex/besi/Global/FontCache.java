/*
 * Keeps typefaces in a static map keyed by asset path, so each font file is read from assets once
 * per process.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

        private static HashMap<String, Typeface> sTypefaceCache = new HashMap<>();

        public static Typeface getTypeface(String typefaceName, Context context) {

            Typeface typeface = sTypefaceCache.get(typefaceName);

            if (typeface == null) {

                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
                } catch (Exception e) {
                    // A failed load returns null and stores nothing, so a later call retries the
                    // load.
                    return null;
                }

                sTypefaceCache.put(typefaceName, typeface);
            }
            return typeface;
        }

}
