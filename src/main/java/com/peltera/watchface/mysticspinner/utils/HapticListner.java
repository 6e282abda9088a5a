package com.peltera.watchface.mysticspinner.utils;

import android.view.MotionEvent;
import android.view.View;

public class HapticListner implements View.OnTouchListener{
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == 1){  // get only release type;
            v.performHapticFeedback(3);
        }
        return false;
    }
}
