/*
 * Builds small image objects for display: solid-colour bitmaps from a colour string or int,
 * drawables fetched through a TrustingURLConnection, and raw bytes read from a URL. Each method is
 * static and stands alone, sharing no state. The failures each method catches end in a null return
 * rather than an exception.
 */
package com.welroto.churchlife;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.webservice.TrustingURLConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageHelper {

    /*
     * This method takes a color string and returns a solid color background bitmap of that color.
     */
    public static Bitmap getBackground(String colorString){
        // The colour string is parsed outside the try in getBackground(int), so a string that
        // Color.parseColor rejects throws IllegalArgumentException to the caller instead of
        // yielding null.
        return getBackground(Color.parseColor(colorString));
    }

    /*
     * This method takes a color integer and returns a solid color background bitmap of that color.
     */
    public static Bitmap getBackground(int color) {
        Bitmap bitmap = null;
        try{
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            // A 2x2 ARGB_8888 bitmap is enough to hold one flat colour, and drawColor fills every
            // pixel of it.
            bitmap = Bitmap.createBitmap(2, 2, conf);
            Canvas canvas = new Canvas (bitmap);
            canvas.drawColor(color);
        }catch(Exception e){
            return null;
        }

        return bitmap;
    }

    public static Drawable getDrawable(String url) {
        Drawable d = null;

        try {
            TrustingURLConnection conn = null;
            String version = "";
            String buildNumber = "";

            // An empty URL skips the fetch, so d stays null and null is returned.
            if (url.length() > 0) {
                conn = new TrustingURLConnection(version, buildNumber);
                InputStream is = conn.getContent(url);
                d = Drawable.createFromStream(is, "src");
            }
        } catch (AppException ae) {
            // Do Nothing - If there is an error then null is returned
        }

        return d;
    }

    /**
     * Reads the whole response body at the URL into memory. An empty URL returns null at once. A
     * malformed URL or an I/O error is reported through ExceptionHelper.notifyNonUsers and also
     * returns null.
     */
    public static byte[] getDrawableByteArray(String url) {
        try {
            if (url.length() > 0) {
                InputStream is = (InputStream) new URL(url).getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384]; // 16K blocks
                int bytesRead = 0;

                // read returns -1 at end of stream; each pass writes only the bytesRead bytes just
                // filled, so a short last block adds no stale buffer data.
                while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }

                baos.flush();
                return baos.toByteArray();
            }
        } catch (MalformedURLException e) {
            ExceptionHelper.notifyNonUsers(e);
        } catch (IOException e) {
            ExceptionHelper.notifyNonUsers(e);
        }

        return null;
    }
}
