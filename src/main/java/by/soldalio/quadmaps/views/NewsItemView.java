/*
 * News row that inflates its layout in every constructor. On setModel it writes the header, a
 * formatted publish date and a line of views and likes, then starts an image load for the picture.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DataUtil;

/**
 * News list row: picture, header, publish date, views and likes.
 */
public class NewsItemView extends RelativeLayout implements AdjustableModelView<News> {

    private ImageView mImgNews;
    private TextView mTxtHeader;
    private TextView mTxtDate;
    private TextView mTxtCount;

    private News mModel;

    public NewsItemView(Context context) {
        super(context);
        init();
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setModel(News model) {
        mModel = model;
        mTxtHeader.setText(model.getHeader());
        mTxtDate.setText(DataUtil.getDate(getContext(), model.getPublishDate()));
        // Views and likes are passed, in that order, as the format arguments of one string
        // resource, so the resource's placeholders must match that order.
        mTxtCount.setText(getContext().getString(R.string.view_news_counts, model.getViewsCount(), model.getLikesCount()));
        // The image load is started last, after the text fields are set, so the text appears at
        // once while the picture loads asynchronously.
        AsyncImageLoader.getInstance(getContext()).loadSquareImageByUrl(mImgNews, model.getPictureId());
    }

    @Override
    public News getModel() {
        return mModel;
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's views to the row, and the
        // findViewById calls below depend on that.
        inflate(getContext(), R.layout.view_news_item, this);
        mImgNews = findViewById(R.id.imgNews);
        mTxtHeader = findViewById(R.id.txtHeader);
        mTxtDate = findViewById(R.id.txtDate);
        mTxtCount = findViewById(R.id.txtCount);
    }

}
