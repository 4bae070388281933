/*
 * Lists one folder at a time and lets the user tick files across folders, returning the ticked
 * paths in the order they were ticked. showFolder rebuilds both the row labels and mFiles, so row
 * i in the list always maps to mFiles.get(i). Every tap redraws through showFolder. mTicked
 * survives folder changes, so the count on OK includes ticks made in other folders.
 */
package com.zaldetec.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetec.blocks.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Picks several files: tap a folder to enter it (".." goes up), tap files to tick them,
 * OK returns the ticked paths (read with FileSelector.obtainSelectorList).
 */
public class FileManagerActivity extends Activity {

    // Folder to open next time; RootWebView sets it to the folder of the last pick.
    public static String endSelectPath = null;

    private File mFolder;
    private final List<File> mFiles = new ArrayList<>();
    /**
     * Ticked paths: a set, so each path appears once, and linked, so the result keeps tick order.
     */
    private final LinkedHashSet<String> mTicked = new LinkedHashSet<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        mAdapter = new ArrayAdapter<>(this, R.layout.item_file, R.id.tv_file_name, new ArrayList<String>());
        ListView list = findViewById(R.id.lv_files);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = mFiles.get(position);
                if (f.isDirectory()) {
                    showFolder(f);
                } else {
                    // Toggles the tick: remove returns false only when the path was not ticked,
                    // and then the path is added. The redraw updates its mark and the count on OK.
                    if (!mTicked.remove(f.getPath())) mTicked.add(f.getPath());
                    showFolder(mFolder);
                }
            }
        });
        findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(FileSelector.EXTRA_PATHS, new ArrayList<>(mTicked));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        File start = endSelectPath == null ? null : new File(endSelectPath);
        // Falls back to external storage when no earlier folder is kept or the kept path is no
        // longer a folder.
        if (start == null || !start.isDirectory()) start = Environment.getExternalStorageDirectory();
        showFolder(start);
    }

    private void showFolder(File folder) {
        mFolder = folder;
        mFiles.clear();
        List<String> names = new ArrayList<>();
        File parent = folder.getParentFile();
        // The root has no parent, so it gets no ".." row.
        if (parent != null) {
            mFiles.add(parent);
            names.add("..");
        }
        // listFiles is null for an unreadable folder, and the screen then shows only the ".." row.
        File[] entries = folder.listFiles();
        if (entries != null) {
            // Folders first, then names ignoring case: "b.txt", folder "A" and "a.png" list as
            // "A/", "a.png", "b.txt".
            Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : entries) {
                mFiles.add(f);
                if (f.isDirectory()) names.add(f.getName() + "/");
                else names.add((mTicked.contains(f.getPath()) ? "[√] " : "[  ] ") + f.getName());
            }
        }
        mAdapter.clear();
        mAdapter.addAll(names);
        ((TextView) findViewById(R.id.tv_path)).setText(folder.getPath());
        ((Button) findViewById(R.id.but_ok)).setText("确定(" + mTicked.size() + ")");
    }
}
