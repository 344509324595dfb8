/*
 * Crops a picture chosen elsewhere. The activity reads the file path from the "path" extra and
 * decodes it at reduced size. It hands the bitmap to ClipImageView, where the user drags and zooms
 * it under the square frame. On confirm, the framed area is written as a JPEG to crop_image.jpg in
 * the app's files directory, and that file's absolute path is returned under "crop_image" with
 * RESULT_OK. Cancel, or a picture that cannot be loaded, ends the activity with RESULT_CANCELED
 * and no data.
 */
package cn.com.cylalix.bleswiping.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.com.cylalix.bleswiping.ui.activity.BaseActivity;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：读取"path"指定的图片，裁剪后保存为文件，文件路径以"crop_image"返回
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 载入图片的最大边长，避免大图占用过多内存
     */
    private static final int MAX_SIDE = 1280;

    private ClipImageView clipImageView;
    private View cancelView;
    private View okView;

    @Override
    protected int getResID() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void intLayout() {
        clipImageView = (ClipImageView) findViewById(R.id.clipImageView);
        cancelView = findViewById(R.id.cancelView);
        okView = findViewById(R.id.okView);

        Bitmap bitmap = loadBitmap(getIntent().getStringExtra("path"));
        // A missing path, a missing file or an undecodable image all arrive here as null.
        if (bitmap == null) {
            showToast("图片加载失败");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            clipImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void setListener() {
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    /**
     * Decodes in two passes. The first reads only the size, the second decodes with a power-of-two
     * sample size chosen so the longer side is at most MAX_SIDE.
     */
    private Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 image gives 4000/1 and then 4000/2=2000, both over 1280, then
        // 4000/4=1000, so the sample size is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancelView:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.okView:
            // The same file name is used on every crop, so each confirm overwrites the previous
            // output.
            File file = new File(getFilesDir(), "crop_image.jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // JPEG at quality 90.
                clipImageView.clip().compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片保存失败");
                // On a write error the activity stays open, so the user can try again or cancel.
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Intent data = new Intent();
            data.putExtra("crop_image", file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
            break;
        }
    }
}
