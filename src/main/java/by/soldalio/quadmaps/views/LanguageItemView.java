/*
 * Check box row bound to a Language. setModel shows the model's label as the text and stores the
 * Language as the view's tag, so code holding only the view can read the language back from it.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import by.soldalio.quadmaps.model.Language;

/**
 * Language list row: a check box labelled with the language, which it carries as its tag.
 */
public class LanguageItemView extends AppCompatCheckBox implements AdjustableModelView<LanguageItemView.Model> {

    private Model mModel;

    public LanguageItemView(Context context) {
        super(context);
    }

    public LanguageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setModel(Model model) {
        mModel = model;
        setText(model.mLabel);
        // The tag holds the Language alone, while getModel returns the whole model with its label.
        setTag(model.mLanguage);
    }

    @Override
    public Model getModel() {
        return mModel;
    }

    /**
     * Immutable pair of a Language and its display label. Only the language has a getter; the
     * enclosing view reads the label field directly.
     */
    public static class Model {

        private final Language mLanguage;
        private final String mLabel;

        public Model(Language language, String label) {
            mLanguage = language;
            mLabel = label;
        }

        public Language getLanguage() {
            return mLanguage;
        }
    }

}
