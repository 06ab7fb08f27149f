/*
 * Settings tab that edits the signed-in user's profile: name, surname, country, city, email, quad
 * bike name, preferred language and avatar. mapTabViews finds the views, and updFileds fills them
 * from mUser and the Settings singleton, builds the language spinner from a resource array and
 * wires the listeners. A picked or cropped image arrives in onActivityResult, which sets avatarUri
 * and the newAvatar flag. save stores the buffered language and applies the locale, then sends the
 * form and avatar file through UpdateProfileTask. On success, loadUserInformation fetches the
 * customer link, and success copies the returned avatar id and email into the stored customer and
 * the local database.
 */
package by.soldalio.quadmaps.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import by.soldalio.quadmaps.JSDialogUtils;
import by.soldalio.quadmaps.JSFileUtils;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.cropper.CropImage;
import by.soldalio.quadmaps.cropper.CropImageView;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.services.db.CustomerLinkDBService;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.CustomerIdTask;
import by.soldalio.quadmaps.tasks.UpdateProfileTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.GCMHelper;
import by.soldalio.quadmaps.util.InputValidationUtil;

import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsProfileFragment extends SettingsBaseTabFragment {

    private static final int GALLERY_KITKAT_INTENT_CALLED = 1778;
    private JSDialogUtils dialogUtils;

    /**
     * Language tag waiting to be saved. getLanguages sets it when the stored language matches an
     * array entry, and the spinner listener overwrites it on each selection; save, getRegObj and
     * loadUserInformation all read it.
     */
    protected String mBufferLang;

    private UpdateProfileTask mUpdateProfileTask;
    protected GCMHelper mGcmHelper;
    private CustomerIdTask mUserIdTask;

    protected CircleImageView imgAvatar;
    /**
     * Set once a new image has been picked or cropped. initAvatar builds an upload file only while
     * it is true, and success clears it again.
     */
    private boolean newAvatar = false;

    protected MaterialEditText edtName;
    protected MaterialEditText edtSurname;
    protected MaterialEditText edtCountry;
    protected MaterialEditText edtCity;
    protected MaterialEditText edtEmail;
    protected MaterialEditText edtQuadBike;
    protected Spinner mLanguageSpinner;

    protected ArrayAdapter<String> mLanguageAdapter;
    protected Map<String, String> mLanguages;
    protected List<String> mLanguagesList;
    /**
     * Position of the stored language in the resource array, used as the spinner's first
     * selection; it stays 0 when no entry matches.
     */
    protected int mSelected = 0;
    /**
     * Either a file URI of the resized copy made by setProfileImage or the URI returned by the
     * cropper; initAvatar turns it back into a File.
     */
    private Uri avatarUri;
    private String imagePath = "";

    @Override
    protected void cancelTasks() {
        // Each task is cancelled if it has been created.
        if (mUpdateProfileTask != null) mUpdateProfileTask.cancel(true);
        if (mUserIdTask != null) mUserIdTask.cancel(true);
    }

    /**
     * Email is not in the checked list; updFileds hides that field when the user has none.
     */
    @Override
    protected boolean inputValidation() {
        final List<MaterialEditText> edits = new ArrayList<>();
        edits.add(edtName);
        edits.add(edtSurname);
        edits.add(edtCountry);
        edits.add(edtCity);
        edits.add(edtQuadBike);
        if (!InputValidationUtil.emptyValidation(getActivity(), edits)) return false;
        return true;
    }

    @Override
    protected void save() {
        DialogUtil.showProgressDialog(getActivity(), R.string.settings_change_profile_data_title, R.string.please_with_dialog_progress_message, null);
        // Language and current user are saved before the request is sent, so the new language
        // stays stored even when the update later fails.
        settings.setPreferredLanguage(mBufferLang);
        customer.setPreferredLanguage(mBufferLang);
        settings.setCurrentUser(customer);
        settings.save();
        setSettingsLocale(mBufferLang);
        // Created before getRegObj runs below, because getRegObj reads the device token from this
        // helper.
        mGcmHelper = new GCMHelper(getActivity());

        // Null when no new image was chosen or resolving it threw; the task then receives a null
        // avatar.
        File avatar = initAvatar();

        mUpdateProfileTask = new UpdateProfileTask(getActivity(),
                new BaseTask.OnCallbackHandler<Customer>() {
                    @Override
                    public void onSuccess(Customer data) {
                        // The profile is fetched again after the update so success can pick up the
                        // avatar id the server assigned.
                        loadUserInformation();
                    }

                    @Override
                    public void onError(Exception t) {
                        onUpdateError(t);
                    }
                }, avatar);
        mUpdateProfileTask.executeAsyncTask(getRegObj());
    }

    @NonNull
    private Register getRegObj() {
        final Register obj = new Register();
        obj.setName(edtName.getText().toString());
        obj.setSurname(edtSurname.getText().toString());
        obj.setCountry(edtCountry.getText().toString());
        obj.setCity(edtCity.getText().toString());
        obj.setQuadBikeName(edtQuadBike.getText().toString());
        obj.setDeviceToken(mGcmHelper.getGcmId());
        // When the spinner holds DEFAULT, the app's current language is sent with systemLanguage
        // true; otherwise the chosen tag is sent with systemLanguage false.
        obj.setPreferredLanguage(mBufferLang.equals(DEFAULT) ? settings.getLanguage() : mBufferLang);
        obj.setSystemLanguage(mBufferLang.equals(DEFAULT));
        obj.setLogin(mUser.getLogin());
        obj.setEmail(edtEmail.getText().toString());
        return obj;
    }

    /**
     * Below Lollipop the URI is resolved through the MediaStore DATA column; on later versions the
     * URI's path is used directly, which fits the file URIs written by setProfileImage. It returns
     * null when newAvatar is false or an exception is thrown. When the file does not exist, a
     * toast is shown but the File is still returned.
     */
    private File initAvatar() {
        File avatar = null;
        if (newAvatar) try {
            String selectedImagePath;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(avatarUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                selectedImagePath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                selectedImagePath = avatarUri.getPath();
            }
            avatar = new File(selectedImagePath);
            if (!avatar.exists())
                Toast.makeText(getActivity(), getResources().getString(R.string.no_image_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(SettingsProfileFragment.class.getSimpleName(), e.getMessage(), e);
            Toast.makeText(getActivity(), getResources().getString(R.string.no_image_error), Toast.LENGTH_SHORT).show();
        }
        return avatar;
    }

    @Override
    protected void loadUserInformation() {
        // Copied so that success writes the buffered tag, not the old one, into the customer and
        // the settings.
        language = mBufferLang;
        mUserIdTask = new CustomerIdTask(getActivity(), new BaseTask.OnCallbackHandler<CustomerLink>() {
            @Override
            public void onSuccess(CustomerLink data) {
                success(data);
            }

            @Override
            public void onError(Exception t) {
                Log.e(SettingsProfileFragment.class.getSimpleName(), t.getMessage(), t);
                onUpdateError(t);
            }
        });
        mUserIdTask.executeAsyncTask(mUser.getId());
    }

    /**
     * The avatar id reaches both the stored customer and mUser, and mUser is persisted through
     * updateUser and saveUser. After that, the customer takes its name and surname from mUser and
     * its email from the server's link object. The settings are saved again, and the typed names
     * are written to the customer-link table.
     */
    private void success(CustomerLink object) {
        customer.setAvatarId(object.getAvatarId());
        customer.setPreferredLanguage(language);
        settings.save();
        mUser.setAvatarId(object.getAvatarId());
        updateUser();
        saveUser();

        // Cleared so a later save does not upload the same image again.
        newAvatar = false;
        customer.setSurname(mUser.getSurname());
        customer.setPreferredLanguage(language);
        settings.setPreferredLanguage(language);
        customer.setName(mUser.getName());
        customer.setAvatarId(object.getAvatarId());
        customer.setEmail(object.getEmail());

        settings.save();
        updateUserDb();
        onUpdateSuccess(R.string.settings_change_profile_data_success);
    }

    /**
     * Uses the text in the fields rather than the server response, so the local table shows
     * exactly what the user typed.
     */
    private void updateUserDb() {
        DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class).updateUser(
                edtName.getText().toString(), edtSurname.getText().toString());
    }

    @Override
    protected void mapTabViews(View view) {
        // The locale is applied before any view is read, so the texts set in updFileds appear in
        // the chosen language.
        initLocale();
        imgAvatar = view.findViewById(R.id.imgAvatar);
        edtName = view.findViewById(R.id.edtName);
        edtSurname = view.findViewById(R.id.edtSurname);
        edtCountry = view.findViewById(R.id.edtCountry);
        edtCity = view.findViewById(R.id.edtCity);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtQuadBike = view.findViewById(R.id.edtQuadBike);

        mLanguageSpinner = view.findViewById(R.id.languageSpinner);

        // Must run after every view above is found, because it writes into them and into the
        // spinner. dialogUtils, created next, is used only when the avatar is tapped, so creating
        // it afterwards is enough.
        updFileds();
        dialogUtils = new JSDialogUtils(getActivity());
    }

    private void initListen() {
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back through onActivityResult.
                dialogUtils.startGallery();
            }
        });
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the shown name back to its tag through mLanguages. For an array entry
                // "A;x;y", selecting A stores "x;y".
                mBufferLang = mLanguages.get(mLanguageAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void updFileds() {
        // The avatar is loaded only when an id exists; otherwise the view keeps whatever the
        // layout shows.
        if (mUser.getAvatarId() != null && !mUser.getAvatarId().isEmpty()) {
            AsyncImageLoader.getInstance(getActivity()).clearImageView(imgAvatar);
            AsyncImageLoader.getInstance(getActivity()).loadCircleImageByUrl(
                    imgAvatar, mUser.getAvatarId());
        }
        edtName.setText(mUser.getName());
        edtSurname.setText(mUser.getSurname());
        // The email field is shown only for users who have an email, and it is hidden otherwise.
        if (mUser.getEmail() != null && !mUser.getEmail().isEmpty()) {
            edtEmail.setVisibility(View.VISIBLE);
            edtEmail.setText(mUser.getEmail());
        } else {
            edtEmail.setVisibility(View.GONE);
        }
        edtCountry.setText(mUser.getCountry());
        edtCity.setText(mUser.getCity());
        edtQuadBike.setText(mUser.getQuadBikeName());
        // settings, customer and language are reloaded here, before getLanguages, because
        // getLanguages compares each entry against language.
        settings = Settings.getInstance();
        customer = settings.getCurrentUser();
        language = settings.getPreferredLanguage();
        customer.setPreferredLanguage(language);

        mLanguagesList = getLanguages();

        mLanguageAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, mLanguagesList);
        mLanguageAdapter.setDropDownViewResource(R.layout.spinner_item);
        mLanguageSpinner.setAdapter(mLanguageAdapter);
        // Uses the index found by getLanguages; the selection listener is attached just after
        // this.
        mLanguageSpinner.setSelection(mSelected);
        initListen();
    }

    /**
     * Changes the locale, refreshes this tab's hints at once, and posts a RefreshLanguageEvent so
     * that other subscribers update their texts.
     */
    public void setSettingsLocale(String locale) {
        setLocale(locale);
        updateTexts();
        EventBus.getDefault().post(RefreshLanguageEvent.UPDATE);
    }

    private void updateTexts() {
        edtName.setHint(getResources().getString(R.string.registration_edit_text_hint_name));
        edtSurname.setHint(getResources().getString(R.string.registration_edit_text_hint_surname));
        edtEmail.setHint(getResources().getString(R.string.registration_edit_text_hint_email));
        edtCountry.setHint(getResources().getString(R.string.settings_edit_text_hint_country));
        edtCity.setHint(getResources().getString(R.string.settings_edit_text_hint_city));
        edtQuadBike.setHint(getResources().getString(R.string.settings_edit_text_hint_quadbike));
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
        // Without a toolbar, the hints are not refreshed here either.
        if (mToolbar == null) return;
        mToolbar.setTitle(getTitleName());
        updateTexts();
    }

    /**
     * Each array entry is split on ';'. Field 0 is the shown name, field 1 is the tag, and a
     * non-empty field 2 is appended to the tag after ';'. So "A;x" gives tag "x" and "A;x;y" gives
     * "x;y". An entry without ';' throws on field 1. With duplicate names the later tag wins in
     * the map, but both names stay in the list. If several tags match the stored language, the
     * last match sets the selection.
     */
    private List<String> getLanguages() {
        mLanguages = new HashMap<>();
        List<String> languages = new ArrayList<>();
        String[] langArr = getActivity().getResources().getStringArray(R.array.list_languages);

        for (int i = 0; i < langArr.length; i++) {

            String[] localeName = langArr[i].split(";");
            String localeTag = localeName[1];
            if (localeName.length > 2 && !localeName[2].isEmpty())
                localeTag += ";" + localeName[2];

            mLanguages.put(localeName[0], localeTag);
            languages.add(localeName[0]);
            if (localeTag.equals(language)) {
                mSelected = i;
                mBufferLang = language;
            }
        }
        return languages;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called first on every result so that texts set from here on use the chosen locale.
        initLocale();
        // Request 101 carries a picked image, whose content URI JSFileUtils turns into a file
        // path.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                imagePath = JSFileUtils.getPath(getActivity(), data.getData());
                setProfileImage();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) try {
                avatarUri = result.getUri();
                Log.e("updatedFilePath: ", "===> $updatedFilePath");
                AsyncImageLoader.getInstance(getActivity()).clearImageView(imgAvatar);
                AsyncImageLoader.getInstance(getActivity()).loadSquareImageByUri(imgAvatar, avatarUri);
                newAvatar = true;
            } catch (Exception e) {
                Log.e(SettingsProfileFragment.class.getSimpleName(), e.getMessage(), e);
                AsyncImageLoader.getInstance(getActivity()).clearImageView(imgAvatar);
            }
            else if (resultCode == 204) {
                Log.e(SettingsProfileFragment.class.getSimpleName(), result.getError().toString());
                AsyncImageLoader.getInstance(getActivity()).clearImageView(imgAvatar);
            }
        }
    }

    private void setProfileImage() {
        // An empty path, meaning the URI could not be resolved, leaves newAvatar and the preview
        // unchanged.
        if (!imagePath.isEmpty()) {
            newAvatar = true;
            // The picked file is replaced by a rotated, resized JPEG copy, and that copy's path
            // becomes the upload source. If the copy cannot be saved, the picked file is used.
            imagePath = getResizedImagePath(new File(imagePath));
            avatarUri = Uri.fromFile(new File(imagePath));
            AsyncImageLoader.getInstance(getActivity()).clearImageView(imgAvatar);
            AsyncImageLoader.getInstance(getActivity()).loadImageByUri(imgAvatar, imagePath);
            Log.e("imagePath", "==>$imagePath " + imagePath);
        }
    }

    /**
     * The image is rotated upright from its EXIF orientation before resizing. For example, a photo
     * tagged ROTATE_90 is turned 90 degrees and then passed to JSFileUtils.getResizedBitmap and
     * saved as a compressed copy.
     */
    public String getResizedImagePath(File sourceFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getPath());
        int rotation = getImageRotation(sourceFile);
        if (rotation != 0) bitmap = getBitmapRotatedByDegree(bitmap, rotation);
        bitmap = JSFileUtils.getResizedBitmap(bitmap, 720);

        String imagePath = sourceFile.getPath();
        try {
            imagePath = JSFileUtils.saveCompressImage(bitmap, "Quadmaps", getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the picked file's own path if saving the copy fails, so it is uploaded as it is.
        return imagePath;
    }

    /**
     * Returns 0 when the file's EXIF data cannot be read, since exif stays null, and also when no
     * orientation tag is present, because that defaults to normal.
     */
    private static int getImageRotation(File imageFile) {
        ExifInterface exif = null;
        int exifOrientation;
        try {
            exif = new ExifInterface(imageFile.getPath());
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            exifOrientation = 0;
        }
        if (exif == null) return 0;
        return exifToDegrees(exifOrientation);
    }

    /**
     * Only the three plain rotations map to degrees; flipped, transposed and unknown orientations
     * all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        return 0;
    }

    public static final int REQUEST_PICK_IMAGE = 2100;

    /**
     * Bitmap.createBitmap shifts the rotated result back into positive coordinates, so a 400x300
     * bitmap turned 90 degrees comes out 300x400. Filtering is on to smooth the resampled pixels.
     */
    private static Bitmap getBitmapRotatedByDegree(Bitmap bitmap, int rotationDegree) {
        Matrix matrix = new Matrix();
        matrix.preRotate(rotationDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void startImageCropper(File file) {
        try {
            CropImage.activity(Uri.fromFile(file))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setMultiTouchEnabled(false)
                    .setAutoZoomEnabled(true)
                    .setBorderLineColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .setBorderCornerColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .setGuidelinesColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .start(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a content URI to a file path. If there is no cursor, the URI path itself is used.
     * Otherwise the last row's document id, MIME type and display name drive the MediaStore lookup
     * in getDocumentPath.
     */
    protected String getRealPath(Intent data){
        Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
        if (cursor == null) {
            return data.getData().getPath();
        }
        String doc_id = "";
        String type = "";
        String displayName = "";
        if (cursor.moveToFirst()) {
            do {
                try {
                    // Providers without a document id column make getColumnIndex return -1, and
                    // the resulting IllegalStateException falls back to the file path in the DATA
                    // column.
                    doc_id = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                } catch (IllegalStateException e) {
                    Log.e(SettingsProfileFragment.class.getSimpleName(), e.getMessage(), e);
                    doc_id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                }
                type = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return getDocumentPath(doc_id, type, displayName);
    }

    @NonNull
    protected String getDocumentPath(String doc_id, String type, String displayName) {
        final String path;
        if (doc_id.indexOf('/') != 0) {
            Uri uri = MediaStore.Files.getContentUri("external");

            String selection = "mime_type=? OR _data LIKE ?";
            String[] selectionArgs = {type, "%" + displayName + "%"};

            Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                path = getLastDataPath(cursor, doc_id);
            } else path = "";
        } else path = doc_id;
        return path;
    }

    @NonNull
    protected String getLastDataPath(Cursor cursor, String path) {
        if (cursor.moveToFirst()) {
            do {
                final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            } while (cursor.moveToNext());
        }
        if (cursor.getCount() == 0) path = "";
        cursor.close();
        return path;
    }

    @Override
    protected int getTabLayoutResourceId() {
        return R.layout.fragment_settings_profile;
    }

    @Override
    protected int getTitleName() {
        return R.string.settings_title;
    }
}
