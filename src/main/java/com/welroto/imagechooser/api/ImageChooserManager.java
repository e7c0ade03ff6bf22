package com.welroto.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture from the gallery (type 291) or take one with the camera (type 294)
 * through an intent started for a result under the type as its request code. The activity hands
 * that result to submit, which puts the picture in a file of the chooser's folder and tells the
 * listener. Thumbnails are not made.
 */
public class ImageChooserManager {

    public static final int CHOOSE_IMAGE = 291;
    public static final int TAKE_PICTURE = 294;
    private static final String DEFAULT_FOLDER = "imagechooser";

    private Activity _activity;
    private int _type;
    private String _folderName;
    private String _filePathOriginal;
    private ImageChooserListener _listener;

    public ImageChooserManager(Activity activity, int type) {
        this(activity, type, DEFAULT_FOLDER, false);
    }

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        _activity = activity;
        _type = type;
        _folderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        _listener = listener;
    }

    /**
     * Starts the gallery or the camera. For the camera it returns the path of the file that the
     * photo is to be written to (kept by the caller for reinitialize); for the gallery null.
     */
    public String choose() {
        Intent intent;
        if (_type == TAKE_PICTURE) {
            File photo = new File(getFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
            _filePathOriginal = photo.getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        } else {
            _filePathOriginal = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        _activity.startActivityForResult(intent, _type);
        return _filePathOriginal;
    }

    /**
     * Sets the camera's file path again after the activity was made anew while the camera ran.
     */
    public void reinitialize(String path) {
        _filePathOriginal = path;
    }

    /**
     * Takes the picker's result: the gallery's picture (data's Uri) is copied into the folder;
     * the camera's is the file it was told to write. The listener gets the file or the reason.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode == TAKE_PICTURE) {
            if (_filePathOriginal == null || !new File(_filePathOriginal).exists()) {
                _listener.onError("The photo was not saved.");
            } else {
                _listener.onImageChosen(new ChosenImage(_filePathOriginal));
            }
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            _listener.onError("No picture was chosen.");
            return;
        }
        try {
            _filePathOriginal = copyToFolder(uri);
            _listener.onImageChosen(new ChosenImage(_filePathOriginal));
        } catch (IOException e) {
            _listener.onError(e.getMessage());
        }
    }

    private File getFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), _folderName);
        folder.mkdirs();
        return folder;
    }

    /**
     * Copies the picture behind the Uri into a new file of the folder, keeping its extension
     * (jpg when the Uri names none).
     */
    private String copyToFolder(Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        String extension = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
        File copy = new File(getFolder(), "IMG_" + System.currentTimeMillis() + "." + extension);

        InputStream in = _activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("The chosen picture could not be read.");
        }
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return copy.getAbsolutePath();
    }
}
