package com.peltera.watchface.mysticspinner.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;

/**
 * Full-screen preview of the face. Closing it commits previewActive=false, which the settings
 * screen listens for to restart its own preview.
 */
public class PreviewDialog extends Dialog {
    private final String TAG = "PreviewDialog";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    private DrawWatchFace drawWatchFace;

    public PreviewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preview_dialog_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        ImageView imageView = (ImageView) findViewById(R.id.preview_canvas_imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        drawWatchFace = new DrawWatchFace(getContext(), imageView, false,
                Math.min(metrics.widthPixels, metrics.heightPixels));
        drawWatchFace.createWatch();

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                drawWatchFace.endWatchRefresh();
                getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean("previewActive", false).commit();
            }
        });
    }

    public void onPause() {
        if (drawWatchFace != null) {
            drawWatchFace.endWatchRefresh();
        }
    }

    public void onResume() {
        if (drawWatchFace != null && isShowing()) {
            drawWatchFace.start();
        }
    }
}
