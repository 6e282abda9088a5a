package com.peltera.watchface.mysticspinner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose bottom fading edge can be switched off; the top edge fades as usual.
 */
public class TopFadeScrollView extends ScrollView {

    private boolean showBottomFade = true;

    public TopFadeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowbottomFade(boolean showBottomFade) {
        this.showBottomFade = showBottomFade;
        // Redraws so the change shows without waiting for a scroll.
        invalidate();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // Used only when vertical fading edges are enabled on the view.
        return showBottomFade ? super.getBottomFadingEdgeStrength() : 0;
    }
}
