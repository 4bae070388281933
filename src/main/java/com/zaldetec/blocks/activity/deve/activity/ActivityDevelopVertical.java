package com.zaldetec.blocks.activity.deve.activity;

// The same editor / player screen, portrait in the manifest.
public class ActivityDevelopVertical extends ActivityDevelopLandscape {
}
