package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the icon-ad service's cell: a blank view (see README "Stand-ins").
 */
public class IconCell extends View {

    public IconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addToIconLoader(IconLoader<?> loader) {
    }

    public void setTitleColor(int color) {
    }

    public void setTitleShadowColor(int color) {
    }
}
