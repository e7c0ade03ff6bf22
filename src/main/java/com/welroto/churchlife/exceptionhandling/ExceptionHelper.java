/*
 * Reports exceptions either to the user in an alert with only an OK button, or to the log under
 * the tag "CL". It also moves an exception's details between threads as a Bundle of five strings.
 * getBundleForException writes the Bundle, and getAppExceptionFromBundle rebuilds an AppException
 * from it, so both must use the same keys.
 */
package com.welroto.churchlife.exceptionhandling;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Tells the user (an alert) or the log (non-users) about an exception, and carries an exception
 * from a worker thread to the main thread in a Message's Bundle.
 */
public class ExceptionHelper {

    private static final String TAG = "CL";

    public static void notifyUsers(Throwable e, Context context) {
        String message;
        if (e instanceof AppException) {
            AppException ae = (AppException) e;
            ExceptionInfo info = ae.getExceptionInfo();
            // Connection failures show a fixed message, because their description is not meant for
            // users; every other type shows its description.
            if (info.type == ExceptionInfo.TYPE.NOCONNECTION || info.type == ExceptionInfo.TYPE.CONNECTIONTIMEOUT) {
                message = "Unable to reach the service. Please check your connection and try again.";
            } else {
                message = info.description;
            }
        } else {
            message = e.getMessage();
        }
        ShowAlert(context, message);
    }

    public static void notifyNonUsers(Throwable e) {
        if (e instanceof AppException) {
            Log.e(TAG, ((AppException) e).extractErrorDescription(), e);
        } else {
            Log.e(TAG, String.valueOf(e), e);
        }
    }

    public static void ShowAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Any other exception becomes UNEXPECTED and MODERATE with code "100"; String.valueOf turns a
     * null message into "null".
     */
    public static Bundle getBundleForException(Exception e) {
        ExceptionInfo info = e instanceof AppException ? ((AppException) e).getExceptionInfo()
                : ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "ExceptionHelper", String.valueOf(e.getMessage()));
        Bundle b = new Bundle();
        b.putString("type", info.type.name());
        b.putString("severity", info.severity.name());
        b.putString("code", info.code);
        b.putString("source", info.source);
        b.putString("description", info.description);
        return b;
    }

    /**
     * The receiver's source is put in front of the bundled one: "Main" and "Loader" give "Main <
     * Loader". Enum valueOf throws if a bundled type or severity is missing or names no constant.
     */
    public static AppException getAppExceptionFromBundle(Bundle b, String source) {
        return AppException.AppExceptionFactory(ExceptionInfo.TYPE.valueOf(b.getString("type")), ExceptionInfo.SEVERITY.valueOf(b.getString("severity")),
                b.getString("code"), source + " < " + b.getString("source"), b.getString("description"));
    }
}
