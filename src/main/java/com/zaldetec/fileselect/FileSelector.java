package com.zaldetec.fileselect;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FileSelector {
    // Result extra of FileManagerActivity: the ticked file paths.
    static final String EXTRA_PATHS = "select_paths";

    /** Paths returned by FileManagerActivity; empty (never null) if none. */
    public static List<String> obtainSelectorList(Intent data) {
        List<String> list = data == null ? null : data.getStringArrayListExtra(EXTRA_PATHS);
        return list == null ? new ArrayList<String>() : list;
    }
}
