package com.peltera.watchface.mysticspinner.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.data.NewsUpdate;

import java.util.ArrayList;

/**
 * Rows of the news list: title, date, message, an optional image and an optional link button.
 */
public class NewsAdapter extends ArrayAdapter<NewsUpdate> {

    public NewsAdapter(Context context, ArrayList<NewsUpdate> newsUpdates) {
        super(context, 0, newsUpdates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_row, parent, false);
        }
        final NewsUpdate item = getItem(position);

        ((TextView) convertView.findViewById(R.id.newsTitle_textView)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.newsDate_textView)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.newsMessage_textView)).setText(item.getMessage());

        ImageView image = (ImageView) convertView.findViewById(R.id.news_imageView);
        if (item.getImageUrl().isEmpty()) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(item.getImageUrl()).into(image);
        }

        Button link = (Button) convertView.findViewById(R.id.newsLink_button);
        link.setVisibility(item.isShowLink() ? View.VISIBLE : View.GONE);
        link.setText(item.getLinkText());
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLinkUrl())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
}
