/*
 * Shows news items in rows of the news layout, binding each item to a NewsItemView.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.views.NewsItemView;

import java.util.List;

public class NewsModelAdapter extends AdjustableModelAdapter<News> {

    public NewsModelAdapter(Context context, List<News> news) {
        super(context, news, R.layout.item_list_news);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter reuses or inflates the row and sets its model.
        View view = super.getView(position, convertView, parent);

        News model = getItem(position);
        // The news row layout's root must be a NewsItemView for this cast to succeed.
        NewsItemView modelView = (NewsItemView) super.getView(position, convertView, parent);

        modelView.setModel(model);

        return view;
    }
}
