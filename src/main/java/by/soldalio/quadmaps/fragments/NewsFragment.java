/*
 * Shows one news item whose id comes from the arguments: it starts with a model holding only that
 * id, requests details through the spice manager and fills the views when the response arrives.
 * The same listener type handles the like request, so a like response also replaces the model,
 * refreshes the views and posts an UpdateNewsEvent just as a details load does. The picture block
 * is sized square to the screen width, and that width also sets how quickly a separate fragment
 * toolbar fades in as the page scrolls. Back closes the fragment, and share sends a link built
 * from the id.
 */
package by.soldalio.quadmaps.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.UpdateNewsEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.services.net.request.NewsDetailsRequest;
import by.soldalio.quadmaps.services.net.request.NewsLikeRequest;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DataUtil;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

public class NewsFragment
        extends BaseFragment
        implements Toolbar.OnMenuItemClickListener, View.OnClickListener{
    
 
    
    /**
     * Height in pixels of the picture block, equal to the screen width; used as the divisor for
     * the toolbar fade.
     */
    protected int mHeightAvatar;
    
    public static final float ALPHA_MAX = 1.0f;
    public static final float ALPHA_MIN = 0.0f;
    
    /**
     * Argument key holding the news id.
     */
    public static final String NEWS_ID = "placeId";
    
    private class NewsRequestListener
            implements RequestListener<News>{
    
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed details or like request only shows a toast; the model and views stay as
            // they were.
            Toast.makeText(getActivity(), getResources().getString(R.string.place_data_error), Toast.LENGTH_SHORT).show();
        }
    
        @Override
        public void onRequestSuccess(News news) {
            // The whole model is replaced by the response, including after a like.
            mModel = news;
            updateView();
            EventBus.getDefault().post(new UpdateNewsEvent(news));
        }
    }
    
    protected Toolbar mToolBarFragment;
    protected News mModel;
    protected Settings mSettings;


    protected ImageView mShareImageView;
    protected ImageView mPictureImageView;
    protected ImageView mBackImageView;
    protected ScrollView mScrollPage;
    protected TextView mViewsTextView;
    protected TextView mContentTextView;
    protected TextView mDateTextView;
    protected TextView mTitleTextView;
    protected TextView mLikeTextView;
    /** Fades the toolbar in; it goes to the window's observer, so it is removed with the view. */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_news;
    }
    
    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        // The base toolbar is hidden; this screen uses mToolBarFragment instead.
        mToolbar.setVisibility(View.GONE);
    }
    
    @Override
    protected int getTitleName() {
        return 0;
    }
    
    @Override
    protected void mapViews(View view) {
        initLocale();
        
        mToolBarFragment = view.findViewById(R.id.toolbarFragment);
        // Starts fully transparent; the scroll listener raises it.
        mToolBarFragment.setAlpha(ALPHA_MIN);
        
    
        mScrollPage = view.findViewById(R.id.scrollPage);
        RelativeLayout rlImageInfo = view.findViewById(R.id.rlImageInfo);
        // Sizes the picture block from the display before the text and image views are looked up.
        onMeasureImageInfo(rlImageInfo);
    
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mDateTextView = view.findViewById(R.id.dateTextView);
        mContentTextView = view.findViewById(R.id.contentTextView);
        mLikeTextView = view.findViewById(R.id.likesTextView);
        mViewsTextView = view.findViewById(R.id.viewsTextView);
    
        mPictureImageView = view.findViewById(R.id.pictureImageView);
        mBackImageView = view.findViewById(R.id.backImageView);
        mShareImageView = view.findViewById(R.id.shareImageView);

    }
    
    @Override
    protected void initActions() {
        hideKeyBoard();
        
        mSettings = Settings.getInstance();
        mSettings.restore();
        
        Bundle args = getArguments();

        mModel = new News();
        // Only the id is set, so updateView skips drawing until a response with a header arrives.
        mModel.setId(args.getString(NEWS_ID));
    
    
        mSettings = Settings.getInstance();
        mSettings.restore();
    
        mBackImageView.setOnClickListener(this);
        mShareImageView.setOnClickListener(this);
        mLikeTextView.setOnClickListener(this);
    
        changesToolbarBackground();
    
        loadNewsDetails();
    }
    
    protected void loadNewsDetails(){
        NewsDetailsRequest newsDetailsRequest =
                new NewsDetailsRequest(getActivity(), mModel.getId());
        // Each request gets its own listener instance.
        mSpiceManager.execute(newsDetailsRequest,
                new NewsRequestListener());
    }
    
    protected void likeNews(){
        NewsLikeRequest likeRequest =
                new NewsLikeRequest(getActivity(), mModel.getId());
        mSpiceManager.execute(likeRequest,
                new NewsRequestListener());
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }
    
    protected void onMeasureImageInfo(RelativeLayout rlImageInfo){
        
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // The cast requires the block's parent to be a LinearLayout; another parent would throw
        // ClassCastException.
        LinearLayout.LayoutParams param =
                (LinearLayout.LayoutParams) rlImageInfo.getLayoutParams();
        // For a 1080 px wide screen the block becomes 1080 px tall.
        param.height = screenWidth;
        mHeightAvatar = screenWidth;
        rlImageInfo.setLayoutParams(param);
    }
    
    private void changesToolbarBackground(){
        mScrollPage.getViewTreeObserver()
                .addOnScrollChangedListener(mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mScrollPage.getScrollY();
                if(scrollY>0){
                    // With mHeightAvatar 1080, scrollY 540 gives alpha 0.5, and scrollY 2000 gives
                    // 1.85, capped to 1.0; if mHeightAvatar were 0, float division yields
                    // infinity, which Math.min also caps to 1.0.
                    float alpha = (float) scrollY/mHeightAvatar;
                    mToolBarFragment.setAlpha(Math.min(ALPHA_MAX,alpha));
                }else {
                    mToolBarFragment.setAlpha(ALPHA_MIN);
                }
            }
        });
    }
    
    protected void updateView(){
        // A model without a header, such as the id-only model set in initActions, leaves the views
        // untouched.
        if (mModel.getHeader() == null){
            return;
        }
        mTitleTextView.setText(mModel.getHeader());
        mDateTextView.setText(DataUtil.getDate(getActivity(),mModel.getPublishDate()));
        mContentTextView.setText(mModel.getText());
        // Counts are converted to strings; setText with a bare int would be read as a resource id.
        mViewsTextView.setText(Integer.toString(mModel.getViewsCount()));
        mLikeTextView.setText(Integer.toString(mModel.getLikesCount()));
        // The picture is loaded asynchronously by its picture id.
        AsyncImageLoader.getInstance(getActivity())
                .loadSquareImageByUrl(mPictureImageView,mModel.getPictureId());
    }
    
    @Override
    public void onDestroyView() {
        // The view is already detached here, so the listener is taken off the window's observer.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backImageView:
                mNavigationHandler.closeFragment(this);
                break;
            case R.id.shareImageView:
                share(mModel.getId());
                break;
            case R.id.likesTextView:
                likeNews();
                break;
        }
    }

    protected void share(String id){
        Intent sendIntent=new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.news_server_url)+"/public/news/"+id);
        // A chooser with no title lets the user pick the app that receives the text.
        startActivity(Intent.createChooser(sendIntent,null));
    }
}
