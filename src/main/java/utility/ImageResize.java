package utility;

import android.content.Context;
import android.widget.ImageView;

/**
 * Sets an image sized to a share of the screen width: 1/n of it, so a larger n gives a smaller
 * image. A resource id of 0 leaves the view empty.
 */
public class ImageResize {

    private final Context context;

    public ImageResize(Context context) {
        this.context = context;
    }

    public void setImage(ImageView view, int resId, int n) {
        if (resId == 0) {
            view.setImageDrawable(null);
            return;
        }
        int size = context.getResources().getDisplayMetrics().widthPixels / n;
        view.setImageResource(resId);
        view.getLayoutParams().width = size;
        view.getLayoutParams().height = size;
        view.requestLayout();
    }
}
