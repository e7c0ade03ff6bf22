/*
 * Uploads one image file to the server's image-upload endpoint as a hand-built multipart/form-data
 * POST, run as an AsyncTask. The constructor stores the base URL and a parameter map.
 * doInBackground reads the individual id, site number, secid and file path from that map, not from
 * its varargs, writes a single part holding the file bytes, and then reads the response body. It
 * returns true once the body is read. On an exception inside its try blocks it keeps the exception
 * in _ex and returns false, so callers inspect _ex after a false result.
 */
package com.welroto.churchlife.webservice;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultipartUtility extends AsyncTask<Map<String, String>, Void, Boolean> {

    String url;
    Map<String, String> parameters;
    public Exception _ex;
    private OutputStream outputStream;

    public MultipartUtility(String url, Map<String, String> parameters) throws IOException {
        this.url = url;
        this.parameters = parameters;
    }

    @Override
    protected Boolean doInBackground(Map<String, String>... params) {

        List<String> response = new ArrayList();

        // The part's Name carries indvId and its FileName carries siteNumber, not the local file's
        // name.
        final String attachmentName = parameters.get("indvId");
        final String attachmentFileName = parameters.get("siteNumber");
        String secId = parameters.get("secid");
        File uploadFile = new File(parameters.get("pictLoc"));
        URL connectURL = null;

        try {
            // An exception here is ignored and leaves connectURL null, so openConnection below
            // throws inside the next try and the failure is recorded in _ex.
            connectURL = new URL(String.format("%s/api/imageupload/imagepost", url));
        } catch (Exception e) {

        }

        try {
            String twoHyphens = "--";
            // The body delimiters are "--" plus this value, and the closing one adds a trailing
            // "--", so all of them must stay in step with the Content-Type header.
            String boundary = "------------------------afb19f4aeefb356c";

            // secid is sent as an extra attribute in the part header rather than as its own form
            // field.
            String content_disposition = "Content-Disposition: form-data; Name=\""
                    + attachmentName + "\"; secid=\"" + secId + "\"; FileName=\""
                    + attachmentFileName + "\"";

            HttpURLConnection con = (HttpURLConnection) connectURL.openConnection();

            // Allow Inputs & Outputs
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);

            // Enable POST method
            con.setRequestMethod("POST");

            con.setRequestProperty("Content-Type",
                    "multipart/form-data;" + " boundary=" + boundary);

            outputStream = con.getOutputStream();

            DataOutputStream out = new DataOutputStream(con
                    .getOutputStream());

            out.writeBytes(twoHyphens + boundary + "\r\n");
            out.writeBytes(content_disposition + "\r\n");
            out.writeBytes("\r\n");

            out.write(getBytesFromFile(uploadFile));
            out.writeBytes("\r\n");
            out.writeBytes(twoHyphens + boundary + twoHyphens + "\r\n");

            con.connect();
            // An error status (4xx or 5xx) makes getInputStream throw IOException, so the method
            // returns false.
            int responseCode = con.getResponseCode();
            String responseMessage = con.getResponseMessage();

            InputStream responseStream = con.getInputStream();
            ByteArrayOutputStream responseStreamOut = new ByteArrayOutputStream();
            int nRead = 0;
            byte[] data = new byte[1024];
            while ((nRead = responseStream.read(data)) != -1) {
                responseStreamOut.write(data, 0, nRead);
            }

            byte[] responseDataB = responseStreamOut.toByteArray();
            responseStreamOut.close();
            responseStream.close();
            // The body is decoded with the platform default charset.
            response.add(new String(responseDataB));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is kept for the caller, since the Boolean result carries no reason for
            // the failure.
            _ex = e;
        }
        return false;
    }

    /**
     * The buffer is sized from file.length() and filled by a single read. A file that cannot be
     * opened or read fails the upload instead of sending an empty or zero-filled part.
     */
    private static byte[] getBytesFromFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];

        // Read in the bytes
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(bytes);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return bytes;
    }
}
