/*
 * Wraps MaterialDialog.Builder in QMBuilder, which re-declares the builder methods the app chains
 * so that each returns QMBuilder instead of the base builder. That lets initAppDialogStyle be
 * called at any point in a chain. Only the overridden methods keep the narrower type: calling any
 * other builder method returns the base type, and the chain loses access to QMBuilder's methods.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import by.soldalio.quadmaps.R;

/**
 * Holder of the app's material dialog builder.
 */
public class QMMaterialDialog {

    /**
     * Each chained method returns QMBuilder, so a whole chain can be kept in a QMBuilder variable.
     */
    public static class QMBuilder extends MaterialDialog.Builder {

        public QMBuilder(Context context) {
            super(context);
        }

        /**
         * Dark dialog in the app's colours.
         */
        public QMBuilder initAppDialogStyle() {
            // Sets the dark theme first, then overrides the background, title, content and button
            // colours with app colour resources. The positive button takes the primary colour,
            // while the negative and neutral buttons are white.
            theme(Theme.DARK);
            backgroundColorRes(R.color.black_gray);
            titleColorRes(R.color.primary);
            contentColorRes(R.color.white);
            positiveColorRes(R.color.primary);
            negativeColorRes(R.color.white);
            neutralColorRes(R.color.white);
            return this;
        }

        /**
         * Each override only narrows the return type; the base builder does the actual work.
         */
        @Override
        public QMBuilder autoDismiss(boolean dismiss) {
            super.autoDismiss(dismiss);
            return this;
        }

        @Override
        public QMBuilder customView(View view, boolean wrapInScrollView) {
            super.customView(view, wrapInScrollView);
            return this;
        }

        @Override
        public QMBuilder title(CharSequence title) {
            super.title(title);
            return this;
        }

        @Override
        public QMBuilder positiveText(int positiveRes) {
            super.positiveText(positiveRes);
            return this;
        }

        @Override
        public QMBuilder negativeText(int negativeRes) {
            super.negativeText(negativeRes);
            return this;
        }

        @Override
        public QMBuilder neutralText(CharSequence message) {
            super.neutralText(message);
            return this;
        }

        @Override
        public QMBuilder callback(MaterialDialog.ButtonCallback callback) {
            super.callback(callback);
            return this;
        }
    }
}
