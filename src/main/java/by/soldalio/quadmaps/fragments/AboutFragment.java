/*
 * Builds an about screen at runtime by appending TextViews to one LinearLayout. initActions first
 * adds a legend of map symbols, each an icon beside a label. It then adds text rows for the
 * version, developer, questions and mail; tapping the last three opens a browser or a mail app.
 * Both row builders need mAboutLayout, which mapViews looks up, and the toolbar title is set both
 * there and in initToolbar.
 */
package by.soldalio.quadmaps.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import by.soldalio.quadmaps.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AboutFragment extends BaseFragment {

    protected LinearLayout mAboutLayout;
    private SimpleDateFormat releaseDate;

    @Override
    protected void mapViews(View view) {
        // This layout must be found before any row is added, because both add helpers call addView
        // on it and throw on null.
        mAboutLayout = view.findViewById(R.id.aboutView);
        initLocale();
        mToolbar.setTitle(getTitleName());
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(getTitleName());
    }

    @Override
    protected void initActions() {
        releaseDate = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
        addInformationViewWithImage(R.drawable.motorway, getString(R.string.motorway));
        addInformationViewWithImage(R.drawable.highway, getString(R.string.highway));
        addInformationViewWithImage(R.drawable.trunkrd, getString(R.string.trunk_road));
        addInformationViewWithImage(R.drawable.secroad, getString(R.string.secondary_road));
        addInformationViewWithImage(R.drawable.countryrd, getString(R.string.country_road));
        addInformationViewWithImage(R.drawable.bicyclerd, getString(R.string.bicycle_road));
        addInformationViewWithImage(R.drawable.natinalbike, getString(R.string.national_bike_path));
        addInformationViewWithImage(R.drawable.regionalbike, getString(R.string.regional_bike_path));
        addInformationViewWithImage(R.drawable.bikepathlocalimp, getString(R.string.bike_path_of_local_importance));
        addInformationViewWithImage(R.drawable.pedestrianpath, getString(R.string.pedestrian_path));
        addInformationViewWithImage(R.drawable.railroad, getString(R.string.railroad));
        addInformationViewWithImage(R.drawable.ic_forest, getString(R.string.forest));
        addInformationViewWithImage(R.drawable.ic_public, getString(R.string.public_land_and_meadow));
        addInformationViewWithImage(R.drawable.ic_lake, getString(R.string.lake_and_reservoir));
        // The version is a literal, not read from the package. It is passed as the format argument
        // of about_version.
        addInformationView(getString(R.string.about_version, "1.2.51"));
        // Each of these rows returns its TextView, so a click listener can open the matching
        // resource value as a URI with ACTION_VIEW.
        addInformationView(getString(R.string.about_developer, getString(R.string.about_developer_value)))
                .setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_developer_value)))));
        addInformationView(getString(R.string.about_questions, getString(R.string.about_questions_value)))
                .setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_questions_value)))));
        addInformationView(getString(R.string.about_mail,getString(R.string.about_mail_value)))
                .setOnClickListener(view -> {
                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that can send
                    // mail to that address. The chooser is given an empty title.
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:"+ getString(R.string.about_mail_value)));
                    startActivity(Intent.createChooser(i, ""));
                });
    }

    /**
     * Adds a full-width row below the previous one, parses the text as HTML, then linkifies web
     * URLs and email addresses. LinkMovementMethod lets taps on those link spans open them. The
     * view is returned so callers can attach a listener to the whole row.
     */
    protected TextView addInformationView(String string) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.about_margin);
        textView.setLayoutParams(lp);
        mAboutLayout.addView(textView);
        textView.setClickable(true);
        textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.blue_500));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(string));
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        return textView;
    }


    /**
     * Places the drawable to the left of the text. Unlike addInformationView, the label is plain
     * text, neither parsed as HTML nor linkified.
     */
    protected void addInformationViewWithImage(Integer drawableId, String string) {
        TextView textView = new TextView(getActivity());

        textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        // The padding is in raw pixels, so the gap between icon and label changes with screen
        // density.
        textView.setCompoundDrawablePadding(15);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.about_margin);
        textView.setLayoutParams(lp);
        mAboutLayout.addView(textView);


        textView.setText(string);
    }

    /**
     * Returns the size of the installed package file in whole mebibytes, truncated by integer
     * division. For example, 5,500,000 bytes becomes 5371 and then 5, and any file under 1,048,576
     * bytes gives 0.
     */
    protected long getApplicationSize() {
        ApplicationInfo appInfo = getActivity().getApplicationInfo();
        return  new File(appInfo.publicSourceDir).length() / 1024 / 1024;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_about;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_about;
    }
}
