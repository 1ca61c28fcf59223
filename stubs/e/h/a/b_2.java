package e.h.a;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the zoomable image view of the photo preview: a plain image view, without zoom. */
public class b_2 extends ImageView {
    public b_2(Context context) {
        super(context);
    }
}
