/*
 * Wraps an ExceptionInfo in a checked exception, so code can throw it and callers can read back
 * its type, severity, code, source and description. Each factory either takes a ready
 * ExceptionInfo or builds one from the five values, and the exception's message is the info's
 * description.
 */
package com.welroto.churchlife.exceptionhandling;

import com.welroto.churchlife.exceptionhandling.ExceptionInfo.SEVERITY;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo.TYPE;

/**
 * The app's checked exception: an ExceptionInfo, and the exception that caused it when there is one.
 */
public class AppException extends Exception {

    private final ExceptionInfo _info;

    /**
     * Private, so instances come only from the factories; info must not be null, because its
     * description becomes the message.
     */
    private AppException(Throwable cause, ExceptionInfo info) {
        super(info.description, cause);
        _info = info;
    }

    public static AppException AppExceptionFactory(Throwable cause, ExceptionInfo info) {
        return new AppException(cause, info);
    }

    public static AppException AppExceptionFactory(TYPE type, SEVERITY severity, String code, String source, String description) {
        return new AppException(null, ExceptionInfo.ExceptionInfoFactory(type, severity, code, source, description));
    }

    public static AppException AppExceptionFactory(Throwable cause, TYPE type, SEVERITY severity, String code, String source, String description) {
        return new AppException(cause, ExceptionInfo.ExceptionInfoFactory(type, severity, code, source, description));
    }

    public ExceptionInfo getExceptionInfo() {
        return _info;
    }

    /**
     * The description, with the code and where it came from.
     */
    public String extractErrorDescription() {
        // For example, description "Login failed", code "42" and source "Login" give "Login failed
        // (42 Login)".
        return String.format("%s (%s %s)", _info.description, _info.code, _info.source);
    }
}
