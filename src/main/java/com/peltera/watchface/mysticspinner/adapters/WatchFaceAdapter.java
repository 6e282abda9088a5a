package com.peltera.watchface.mysticspinner.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.data.Feature;
import com.peltera.watchface.mysticspinner.data.WatchFace;
import com.peltera.watchface.mysticspinner.utils.Utils;

import java.util.ArrayList;

/**
 * Other watch faces grid: WatchFace cells (type 0), and full-width Feature (type 1) and ad (type 2)
 * rows. A tap on a screenshot shows it; a tap on the button opens the app when installed, otherwise
 * its Play page.
 */
public class WatchFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Object> items;

    public WatchFaceAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof WatchFace) {
            return 0;
        } else if (items.get(position) instanceof Feature) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.watchface_cell : (viewType == 1 ? R.layout.feature_row : R.layout.ad_row);
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (items.get(position) instanceof WatchFace) {
            final WatchFace face = (WatchFace) items.get(position);
            ((TextView) view.findViewById(R.id.watchFaceName_textView)).setText(face.getName());
            ImageView screenshot = (ImageView) view.findViewById(R.id.watchFaceScreenshot_imageView);
            Glide.with(context).load(face.getScreenshot()).into(screenshot);
            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -101: no tint
                    Utils.displayImage(context, face.getScreenshot(), -101);
                }
            });
            setOpenButton((Button) view.findViewById(R.id.watchFaceOpen_button), face.getPlayUrl(), null);
        } else if (items.get(position) instanceof Feature) {
            Feature feature = (Feature) items.get(position);
            ((TextView) view.findViewById(R.id.featureRowTitle_textView)).setText(feature.getFeatureTitle());
            ((TextView) view.findViewById(R.id.featureRowDescription_textView)).setText(feature.getFeatureDescription());
            ((TextView) view.findViewById(R.id.featureRowPoints_textView)).setText(TextUtils.join("\n", feature.getFeaturePoints()));
            Glide.with(context).load(feature.getFeatureImage()).into((ImageView) view.findViewById(R.id.featureRow_imageView));
            setOpenButton((Button) view.findViewById(R.id.featureRow_button), feature.getFeaturePlayUrl(), feature.getFeatureButtonText());
        }
    }

    // Labels the button (Open when installed, else the given text or Download) and opens the app
    // or its Play page on a tap.
    private void setOpenButton(Button button, final String playUrl, String text) {
        final String packageName = playUrl.replace("market://details?id=", "");
        if (Utils.appInstalled(context, packageName)) {
            button.setText(R.string.open);
        } else if (text != null) {
            button.setText(text);
        } else {
            button.setText(R.string.download_button);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Utils.appInstalled(context, packageName)) {
                        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                    } else {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
