/*
 * Shows a blocking progress dialog and an image-source picker for a host activity. Choosing the
 * camera inserts an image row in MediaStore, keeps its Uri in mCurrentImageUri, and starts capture
 * with request code 100. Choosing the gallery starts a pick with request code 101. The host's
 * onActivityResult must match those codes and, after a capture, read getCurrentImageUri(), because
 * the camera writes the photo to that Uri.
 */
package by.soldalio.quadmaps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class JSDialogUtils {
    public Uri getCurrentImageUri() {
        return mCurrentImageUri;
    }

    private Uri mCurrentImageUri =null;

    private Activity mContext;
    private ProgressDialog progressDialog;
    private AlertDialog locationSettingDialog;

    public JSDialogUtils(Activity context) {
        this.mContext = context;
    }


    public void showProgressDialog() {
        // Each call creates a new dialog and replaces the field, so dismissDialog only closes the
        // most recent one.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait a moment...");
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }


    public void cameraPickerDialog() {
        final CharSequence[] items = {"Take Photo", "Choose From Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select Option");
        // Items are matched by their label text, so renaming an entry in items needs the same
        // change in these comparisons.
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Take Photo")) {
                dialog.dismiss();
                startCamera();
            } else if (items[item].equals("Choose From Gallery")) {
                dialog.dismiss();
                startGallery();
            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void startCamera() {
        try {
            if (isDeviceSupportCamera()) {
                // Set before the intent starts so the Uri is ready when the result returns; on a
                // device without a camera the previous value stays.
                mCurrentImageUri = getOutputMediaFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentImageUri);
                mContext.startActivityForResult(intent, 100);
            } else {
                Toast.makeText(mContext, "Sorry! Your device doesn't support Camera,\n Choose image from Gallery.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()), "image/*");
            mContext.startActivityForResult(intent, 101);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private boolean isDeviceSupportCamera() {
        if (mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        } else {
            return false;
        }
    }


    private Uri getOutputMediaFile() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        // insert returns the content Uri of the new row, or null if the provider refuses the
        // insert.
        return mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


}
