/*
 * Shows languages as checkable rows and keeps the set of checked languages. The set survives row
 * recycling because each row's check state is restored from it when the row is bound.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Language;
import by.soldalio.quadmaps.views.LanguageItemView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckLanguagesAdapter extends AdjustableModelAdapter<LanguageItemView.Model> implements
        CompoundButton.OnCheckedChangeListener {

    private Set<Language> mSelectedLanguages = new HashSet<>();

    public CheckLanguagesAdapter(Context context, List<LanguageItemView.Model> languages) {
        super(context, languages, R.layout.item_list_language);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LanguageItemView modelView = (LanguageItemView) super.getView(position, convertView, parent);
        // The listener is removed before setChecked so that restoring the state does not fire
        // onCheckedChanged and toggle the set.
        modelView.setOnCheckedChangeListener(null);
        modelView.setChecked(mSelectedLanguages.contains(modelView.getModel().getLanguage()));
        modelView.setOnCheckedChangeListener(this);

        return modelView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The language comes from the button's tag, so each row must carry its Language there. A
        // change toggles membership rather than reading the new checked value.
        Language language = (Language) compoundButton.getTag();

        if (mSelectedLanguages.contains(language)) {
            mSelectedLanguages.remove(language);
        } else {
            mSelectedLanguages.add(language);
        }
    }

    public void checkLanguage(Language language) {
        mSelectedLanguages.add(language);
        // Invalidating the data set redraws the rows so the newly checked language shows.
        notifyDataSetInvalidated();
    }

    public Set<Language> getSelectedLanguages() {
        return mSelectedLanguages;
    }
}
