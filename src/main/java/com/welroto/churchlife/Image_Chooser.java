/*
 * Lets the user pick a gallery image or take a camera photo through ImageChooserManager, shows a
 * downscaled preview, and submits it as a photo change request for the individual named in the
 * intent extras. pickFile or pickCamera starts the chooser, onActivityResult hands the result to
 * the manager, and onImageChosen fixes the EXIF rotation and stores the final path in sfilename.
 * sfilename is the state shared by the preview, the upload and the saved instance state; an empty
 * value means no image is held.
 */
package com.welroto.churchlife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.MultipartUtility;
import com.welroto.imagechooser.api.ChosenFile;
import com.welroto.imagechooser.api.ChosenImage;
import com.welroto.imagechooser.api.ChosenImages;
import com.welroto.imagechooser.api.ImageChooserListener;
import com.welroto.imagechooser.api.ImageChooserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity which lets the user pick an image from the gallery or take a photo with the camera,
 * shows a preview and uploads it as a change request for an individual.
 * <p/>
 * The chosen file path is kept across screen rotation.
 */
public class Image_Chooser extends ChurchLifeMenu implements
        ImageChooserListener {
    private final static String TAG = "ImageChooserActivity";

    private Button uploadButton;
    private TextView textViewFileDetails;

    private ImageChooserManager icm;
    /**
     * Path of the current image file, or "" when none is held; it is saved and restored across
     * recreation so onResume can redraw the preview.
     */
    private String sfilename = "";
    public Bitmap bm;
    private ImageView iPreview;
    private TextView tvHeader;
    private ProgressBar pBar;

    /**
     * Set from the intent extras in onCreate; getInt yields 0 when a key is absent, and both
     * values are sent as upload fields.
     */
    private Integer indvid = 0;
    private Integer sitenumber = 0;

    private static final int INDIV_ACTIVITY_REQUESTCODE = 10;
    private static final int INDIV_ACTIVITY_RESULTCODE_IMAGEPOSTED = 30;
    private static final int INDIV_CR_ACTIVITY_REQUESTCODE = 20;
    /**
     * The result code handed back to the calling activity after a successful upload and change
     * request.
     */
    private static final int INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED = 40;

    public Image_Chooser() {

    }

    public Image_Chooser(Bundle savedInstanceState) {
        // This constructor runs onCreate directly with the given bundle rather than through the
        // activity lifecycle.
        onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.activity_file_chooser, null, false);
        contentFrameLayout.addView(child);

        // Add back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        pBar = (ProgressBar) findViewById(R.id.pBar);
        uploadButton = (Button) findViewById(R.id.buttonUploadImage);
        iPreview = (ImageView) findViewById(R.id.imagePreview);

        pBar.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
        iPreview.setVisibility(View.VISIBLE);
        iPreview.setImageDrawable(getResources().getDrawable(R.drawable.image_selectv3));

        try{
            // Get the Individual ID that this image will be attached to.
            Bundle extras = getIntent().getExtras();

            // If there is no extra data available then nothing can be done.
            if(extras == null) {
                // Missing extras are turned into a critical AppException so that the catch below
                // reports it to both the user and non-user channels; indvid and sitenumber then
                // stay 0.
                AppException ae = AppException.AppExceptionFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.CRITICAL, "100", "Image_Chooser.onCreate", "No individual data was passed to the Image Chooser activity.");
                throw ae;
            }else{
                indvid = extras.getInt("indvid");
                sitenumber = extras.getInt("sitenumber");

            }
        } catch(Exception e){
            ExceptionHelper.notifyUsers(e, this);
            ExceptionHelper.notifyNonUsers(e);
        }

        String[] MY_PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // Permissions are requested only when at least one is missing; the request code 1 is not
        // handled anywhere in this class.
        if(!hasPermissions(this, MY_PERMISSIONS)){
            ActivityCompat.requestPermissions(this, MY_PERMISSIONS, 1);
        }

        // A VmPolicy built with no detect calls replaces the process VM policy with one that
        // enables no checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Returns true below Android M, or when context or permissions is null, without checking
     * anything; otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void pickFile(View view) {

        // 291: pick a picture from the gallery
        icm = new ImageChooserManager(this, ImageChooserManager.CHOOSE_IMAGE);
        icm.setImageChooserListener(this);
        try {
            // The progress bar stays visible until onImageChosen, onError or a cancelled result in
            // onActivityResult hides it again.
            pBar.setVisibility(View.VISIBLE);
            icm.choose();

        } catch (Exception e) {
            pBar.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }

    }

    public void pickCamera(View view) {

        // 294: capture a picture with the camera
        icm = new ImageChooserManager(this, ImageChooserManager.TAKE_PICTURE);
        icm.setImageChooserListener(this);
        try {
            pBar.setVisibility(View.VISIBLE);
            // Unlike the gallery path, the camera returns the target file path up front; storing
            // it lets onActivityResult rebuild the manager if the activity was recreated while the
            // camera was open.
            sfilename = icm.choose();

        } catch (Exception e) {
            pBar.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }

    }

    public void uploadImage(View view) {
        if (iPreview == null) {
            Toast.makeText(this, "Please select an image or take a photo first.", Toast.LENGTH_SHORT).show();
        } else {

            // The progress bar stays visible on success, because the activity finishes; on failure
            // onPostExecute hides it.
            pBar.setVisibility(View.VISIBLE);

            // Upload process
            AsyncTask<String, Void, Void> uploadImage = new AsyncTask<String, Void, Void>() {
                /** The failure of the upload or of the change request; null when both succeeded. */
                Exception _ex;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Log.e("AsyncTask", "onPreExecute");
                }

                @Override
                protected void onPostExecute(Void voids) {

                    super.onPostExecute(voids);

                    if (_ex != null) {
                        // Nothing was submitted: the failure is shown and the picture can be sent again.
                        pBar.setVisibility(View.INVISIBLE);
                        ExceptionHelper.notifyUsers(_ex, Image_Chooser.this);
                        return;
                    }
                    Toast toast = Toast.makeText(Image_Chooser.this, "Your change request has been submitted. The change will be visible after approval.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                @Override
                protected Void doInBackground(String... strings) {

                    MultipartUtility imgMulti;
                    // The form fields for the multipart upload; pictLoc carries the local path of
                    // the chosen image.
                    Map<String, String> fields = new HashMap<String, String>();

                    fields.put("secid", "YOUR_SECID");
                    fields.put("indvId", indvid.toString());
                    fields.put("siteNumber", sitenumber.toString());
                    fields.put("pictLoc", sfilename);

                    try {

                        AppPreferences app = new AppPreferences(getApplicationContext());
                        imgMulti = new MultipartUtility(app.getWebServiceUrl(), fields);
                        // The upload must succeed before the change request is posted: get blocks
                        // this background thread until it reports true, and on false its stored
                        // exception is rethrown into the catch below.
                        imgMulti.execute();

                        if(!imgMulti.get()){
                            throw imgMulti._ex;
                        }
                        // Change Request PhotoSubmit - saves "Change Request Pending" to DirtyFlag
                        saveIndvCRPhotoTask uploadIndvtask = new saveIndvCRPhotoTask();
                        // saveIndvCRPhotoTask.execute queues on AsyncTask's serial executor; the
                        // outer task runs on the thread pool, so waiting on get here does not
                        // block the queue it is waiting on.
                        uploadIndvtask.execute(indvid);

                        if(!uploadIndvtask.get()){
                            throw uploadIndvtask._ex;
                        }

                    } catch (FileNotFoundException fne) {

                        _ex = fne;
                        Log.e("CL", String.valueOf(fne.getMessage()));

                    } catch(Exception ex){

                        _ex = ex;
                        Log.e("CL", String.valueOf(ex.getMessage()));
                    }

                    // Only on success is the result set and the activity finished; onPostExecute
                    // then shows the confirmation toast.
                    if (_ex == null) {
                        Intent intent = new Intent();
                        Image_Chooser.this.setResult(INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED, intent);
                        finish();
                    }
                    return null;
                }
            };
            // Running on THREAD_POOL_EXECUTOR keeps this task off the serial executor that the
            // nested change-request task is queued on.
            uploadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK
                && (requestCode == ImageChooserManager.CHOOSE_IMAGE
                || requestCode == ImageChooserManager.TAKE_PICTURE)) {
            // icm is null when the activity was recreated while the chooser was open. It is
            // rebuilt with a null intent treated as a camera result, and reinitialized with the
            // restored sfilename so the manager can find the photo.
            if (icm == null) {
                if (intent == null) {

                    icm = new ImageChooserManager(this, ImageChooserManager.TAKE_PICTURE, "churchlife", false);

                } else {

                    icm = new ImageChooserManager(this, ImageChooserManager.CHOOSE_IMAGE, "churchlife", false);
                }
                icm.setImageChooserListener(this);
                icm.reinitialize(sfilename);

            }
            // The manager processes the returned data and reports back through onImageChosen or
            // onError.
            icm.submit(requestCode, intent);
        } else if (requestCode == ImageChooserManager.CHOOSE_IMAGE || requestCode == ImageChooserManager.TAKE_PICTURE) {
            // Cancelled: nothing was chosen, and a cancelled camera leaves no photo at its path.
            pBar.setVisibility(View.INVISIBLE);
            if (requestCode == ImageChooserManager.TAKE_PICTURE) {
                sfilename = "";
                uploadButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (image != null) {
                    // The original path is stored first, so if the rotation throws IOException the
                    // unrotated file is still previewed and uploaded.
                    sfilename = image.getFilePathOriginal();
                    try {
                        sfilename = rotateImageIfRequired(image.getFilePathOriginal());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    uploadButton.setVisibility(View.VISIBLE);
                    updateImageView();
                }
            }

        });

    }

    /**
     * Decodes sfilename twice: first only its bounds, then the pixels at a reduced sample size, so
     * a large photo is never fully loaded just for the preview.
     */
    private void updateImageView()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sfilename,options);

        // Calculate inSampleSize
        int maxHeight = 400;
        int maxWidth = 240;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The shorter side is scaled against its own limit. Example: a 3000x4000 portrait gives
        // round(3000/240) = 13, and a 4000x3000 landscape gives round(3000/400) = 8. Images within
        // 240x400 keep inSampleSize 1.
        if (height > maxHeight || width > maxWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) maxHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) maxWidth);
            }
        }
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(sfilename,options);
        // The view is looked up again before use, so the preview is set on the view currently in
        // the layout.
        iPreview = (ImageView) findViewById(R.id.imagePreview);
        iPreview.setImageBitmap(bm);

        pBar.setVisibility(View.INVISIBLE);
        tvHeader.setText(getText(R.string.ImageChooser_Header_Upload));
    }

    @Override
    public void onImagesChosen(final ChosenImages images) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (images != null) {
                    ChosenImages files = images;
                }
            }

        });

    }

    @Override
    public void onError(final String reason) {

        // Callbacks from the manager can arrive off the UI thread, so view changes are posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                pBar.setVisibility(View.INVISIBLE);
                Log.e("CL", "Error Happened: " + reason);
            }

        });

    }

    private void populateFileDetails(ChosenFile file) {
        StringBuffer sb = new StringBuffer();
        sb.append("File name: " + file.getFileName() + "\n\n");
        sb.append("File path: " + file.getFilePath() + "\n\n");
        sb.append("Mime type: " + file.getMimeType() + "\n\n");
        sb.append("File extn: " + file.getExtension() + "\n\n");
        sb.append("File size: " + file.getFileSize() / 1024 + "KB");
        textViewFileDetails.setText(sb.toString());
    }

    /**
     * Performs the same upload and change-request sequence as the task in uploadImage. Here the
     * result code is set and the activity finished whatever the outcome, and errors are shown
     * through a toast or an AlertDialog builder instead.
     */
    private class doUploadImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("AsyncTask","onPreExecute");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return _uploadImage();
        }

        public Void _uploadImage() {

            MultipartUtility imgMulti;

            Map<String, String> fields = new HashMap<String, String>();

            fields.put("secid", "YOUR_SECID");
            fields.put("indvId", indvid.toString());
            fields.put("siteNumber", sitenumber.toString());
            fields.put("pictLoc", sfilename);

            try {
                AppPreferences app = new AppPreferences(getApplicationContext());
                imgMulti = new MultipartUtility(app.getWebServiceUrl(), fields);
                imgMulti.execute();

                if(!imgMulti.get()){
                    throw imgMulti._ex;
                }
                // Change Request PhotoSubmit - saves "Change Request Pending" to DirtyFlag
                saveIndvCRPhotoTask uploadIndvtask = new saveIndvCRPhotoTask();
                uploadIndvtask.execute(indvid);

                if(!uploadIndvtask.get()){
                    throw uploadIndvtask._ex;
                }

                Toast toast = Toast.makeText(Image_Chooser.this, "Your change request has been submitted. The change will be visible after approval", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } catch (FileNotFoundException fne) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Image_Chooser.this);
                builder.setMessage(fne.getMessage())
                        .setCancelable(true)
                        .setNegativeButton(Image_Chooser.this.getResources().getString(R.string.Dialog_No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.create();

            } catch(Exception ex){

                // This cast assumes every exception other than FileNotFoundException reaching here
                // is an AppException; any other type throws ClassCastException.
                Toast.makeText(Image_Chooser.this, ((AppException) ex).extractErrorDescription(), Toast.LENGTH_LONG).show();
            }

            Intent intent = new Intent();
            Image_Chooser.this.setResult(INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED, intent);
            finish();

            return null;
        }
    }

    /**
     * Posts the photo change request for the individual id passed to execute and marks the global
     * dirty flag as pending. It returns true on success; on any exception it keeps the exception
     * in _ex and returns false, and callers rethrow _ex after get yields false.
     */
    private class saveIndvCRPhotoTask extends AsyncTask<Integer, Void, Boolean> {

        Exception _ex;
        /**
         * Taken when the task object is constructed; the user name, password and site number for
         * the request are read from it.
         */
        GlobalState _gs = GlobalState.getInstance();

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                AppPreferences app = new AppPreferences(getApplicationContext());
                ApiIndividuals api = new ApiIndividuals(app.getWebServiceUrl(), config.APPLICATION_ID_VALUE, 0, _gs.getUserName(), _gs.getPassword());
                api.turnOnCheckForMissingNetwork(Image_Chooser.this);
                api.picturePostCR(_gs.getSiteNumber(), params[0]);
                // The dirty flag is set only after picturePostCR returns without throwing.
                _gs.setDirtyFlag(getResources().getString(R.string.Individual_ChangeRequestPending));
                return true;
            } catch (Exception e){
                _ex = e;
                return false;
            }
        }
    }

    /**
     * Decodes the whole file at full size through its file descriptor. It returns null when the
     * file cannot be opened or decoded, and the stream is closed in every case where it was
     * opened.
     */
    public static Bitmap convertBitmap (String path) {
        Bitmap map = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;                     //Disable Dithering mode
        options.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        options.inTempStorage = new byte[32 * 1024];
        File file = new File(path);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fs != null) {
            try {
                map = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(fs!=null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return map;
    }

    /**
     * Decodes the full image first, then reads the EXIF orientation. Only the 90, 180 and 270
     * cases produce a new file, whose path is returned; every other orientation value returns the
     * input path unchanged.
     */
    private static String rotateImageIfRequired(String imagePath) throws IOException {
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(imagePath, options);

        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        Bitmap rotatedBitmap = null;

        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateImage(bmp, 90);

                return saveImage(rotatedBitmap, imagePath);
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateImage(bmp, 180);

                return saveImage(rotatedBitmap, imagePath);
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateImage(bmp, 270);

                return saveImage(rotatedBitmap, imagePath);
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return imagePath;
        }

    }

    /**
     * The matrix rotates and halves the size in one pass, so 4000x3000 turned 90 degrees becomes
     * 1500x2000. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private static Bitmap rotateImage(Bitmap bitmap, int rotateBy) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateBy);

        // Scale down by half while rotating
        matrix.postScale(0.5f, 0.5f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();

        return rotated;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 next to the original, with "_r" before the
     * extension. Example: /dir/IMG_1.jpg becomes /dir/IMG_1_r.jpg. Only the last two dot-separated
     * parts are used, and a name with no dot makes parts[parts.length - 2] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String saveImage(Bitmap bmp, String path){

        //Create path for rotated image
        File file = new File(path);
        String newPath = file.getParent();
        String[] parts = file.getName().split("\\.");
        newPath = String.format("%s%s%s%s%s", newPath, "/", parts[parts.length - 2], "_r.", parts[parts.length - 1]);

        File outputFile = new File(newPath);
        // Any earlier rotated copy at the same path is removed first, so the new file replaces it.
        // A write failure is only printed, and the path is still returned.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newPath;

    }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // sfilename is the only state saved here; icm is not kept, which is why
            // onActivityResult may have to rebuild it.
            outState.putString("sfilename", sfilename);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            sfilename = savedInstanceState.getString("sfilename");
        }

        @Override
        protected void onResume() {
            super.onResume();
            if ("".equals(sfilename)){
                Log.v("CL", "On Resume - empty");
            }
            else {
                Log.v("CL", "On Resume - " + sfilename);
            }

            // onRestoreInstanceState runs before onResume, so after a rotation the restored path
            // is shown again and the upload button is brought back.
            if (!"".equals(sfilename)) {
                updateImageView();
                uploadButton.setVisibility(View.VISIBLE);
            }
        }

}
