package com.welroto.imagechooser.api;

import java.io.File;

/**
 * A chosen file on the device and what is known of it: name, path, type, extension and size.
 */
public class ChosenFile {

    private File _file;
    private String _mimeType;

    public ChosenFile(String filePath, String mimeType) {
        _file = new File(filePath);
        _mimeType = mimeType;
    }

    public String getFileName() {
        return _file.getName();
    }

    public String getFilePath() {
        return _file.getAbsolutePath();
    }

    public String getMimeType() {
        return _mimeType;
    }

    /**
     * The part of the name after its last dot, or "" when the name has none.
     */
    public String getExtension() {
        String name = _file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The size in bytes; 0 when the file is not there.
     */
    public long getFileSize() {
        return _file.length();
    }
}
