/*
 * Each method swaps the view's typeface for a system font family, normal sans-serif in one and
 * bold condensed sans-serif in the other, with no font files loaded.
 */
package utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the brand typefaces on text views and buttons.
 */
public class FontConverter {

    public static void convertFontForSSH(Context context, TextView view) {
        view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public static void convertFontForCityCom(Context context, TextView view) {
        view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }
}
