package com.welroto.churchlife.exceptionhandling;

import java.util.HashMap;
import java.util.Map;

/**
 * What went wrong, where, and how badly; the parameters carry extra values such as the json that
 * failed to parse.
 */
public class ExceptionInfo {

    public enum TYPE { UNEXPECTED, APPLICATION, CONNECTIONTIMEOUT, NOCONNECTION }

    public enum SEVERITY { MODERATE, HIGH, CRITICAL }

    public TYPE type;
    public SEVERITY severity;
    public String code;
    public String source;
    public String description;

    private final HashMap<String, String> _parameters = new HashMap<String, String>();

    public static ExceptionInfo ExceptionInfoFactory(TYPE type, SEVERITY severity, String code, String source, String description) {
        ExceptionInfo info = new ExceptionInfo();
        info.type = type;
        info.severity = severity;
        info.code = code;
        info.source = source;
        info.description = description;
        return info;
    }

    public Map<String, String> getParameters() {
        return _parameters;
    }
}
