/*
 * Stand-in for com.umeng.socialize.media.UMImage (UMeng social SDK 6.0, not on any registry): an
 * image file to share.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final File mFile;

    public UMImage(Context context, File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
