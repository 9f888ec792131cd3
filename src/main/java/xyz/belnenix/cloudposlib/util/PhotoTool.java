/*
 * Gets one picture into a private cache file. The camera or album is started with
 * startActivityForResult, and the result comes back through onActivityResult. When cropping is on,
 * a crop activity is then launched and its result is handled the same way. photoFile always points
 * at the latest file written, so getPhotoPath and getBitmap serve whichever copy came last. The
 * crop flag is set by the entry method and read when the result arrives, so each tool should have
 * only one request in flight.
 */
package xyz.belnenix.cloudposlib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture from the camera or the album, optionally crops it, and keeps it as a local
 * file for upload. The owning activity passes its onActivityResult calls on to this tool.
 * A crop code of -1 means the picture is never cropped.
 */
public class PhotoTool {

    private static final int PREVIEW_SIZE = 400;
    private static final int CROP_SIZE = 400;

    private final Activity activity;
    private final int albumCode, cameraCode, cropCode;
    /**
     * Set by each entry method and read in took when the picked or taken picture comes back.
     */
    private boolean crop;
    /**
     * The MediaStore row the camera was asked to write into; null when the insert failed.
     */
    private Uri cameraUri;
    private File photoFile;
    /**
     * Result of the last ready() call; a cancelled request leaves it unchanged.
     */
    private boolean selected;

    public PhotoTool(Activity activity, int albumCode, int cameraCode, int cropCode) {
        this.activity = activity;
        this.albumCode = albumCode;
        this.cameraCode = cameraCode;
        this.cropCode = cropCode;
    }

    /** 拍照后裁剪 */
    public void getPhotoFromCamera() {
        // A crop code of -1 turns cropping off even here, so no crop activity is ever started with
        // request code -1.
        crop = cropCode != -1;
        startCamera();
    }

    /** 相册选择后裁剪 */
    public void getPhotoFromAlbum() {
        crop = cropCode != -1;
        startAlbum();
    }

    /** 拍照，不裁剪 */
    public void enterCamera() {
        crop = false;
        startCamera();
    }

    /** 相册选择，不裁剪 */
    public void enterAlbum() {
        crop = false;
        startAlbum();
    }

    private void startCamera() {
        // The empty row gives the camera a full-size destination; without it, the camera returns
        // only a small bitmap in the "data" extra, which onActivityResult also handles.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        activity.startActivityForResult(intent, cameraCode);
    }

    private void startAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, albumCode);
    }

    /**
     * Returns true when the final picture is ready; a taken picture that still has to be cropped
     * starts the crop and returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        try {
            // Album results are used only when they carry a content URI; otherwise the method ends
            // by returning false.
            if (requestCode == albumCode && data != null && data.getData() != null) {
                return took(data.getData());
            } else if (requestCode == cameraCode) {
                // The row inserted in startCamera is read first; the "data" extra is only the
                // fallback for when no row was made.
                if (cameraUri != null) {
                    return took(cameraUri);
                }
                if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    save((Bitmap) data.getExtras().get("data"));
                    return ready();
                }
            } else if (requestCode == cropCode && data != null) {
                // A cropped bitmap in the extras is preferred over a returned URI; if neither
                // arrives, photoFile still holds the uncropped copy made in took, so ready() can
                // still succeed.
                if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    save((Bitmap) data.getExtras().get("data"));
                } else if (data.getData() != null) {
                    copy(data.getData());
                }
                return ready();
            }
        } catch (IOException e) {
            Log.e("PhotoTool", e.getMessage());
        }
        return false;
    }

    private boolean took(Uri uri) throws IOException {
        // Copied before cropping, so that a usable file exists even when the crop activity is
        // missing or returns nothing.
        copy(uri);
        if (!crop) {
            return ready();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        // Asks for the cropped bitmap in the result's extras, which the crop branch of
        // onActivityResult saves.
        intent.putExtra("return-data", true);
        try {
            activity.startActivityForResult(intent, cropCode);
            // False because the final picture only arrives with the crop result.
            return false;
        } catch (ActivityNotFoundException e) {
            // 无裁剪程序时直接使用原图
            return ready();
        }
    }

    private boolean ready() {
        // A missing or zero-length file counts as nothing selected.
        selected = photoFile != null && photoFile.length() > 0;
        return selected;
    }

    private File newFile() {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // Each picture gets a new file named by the current time in milliseconds, so earlier
        // copies stay in the cache; the external cache is used when present, the internal one
        // otherwise.
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }

    private void copy(Uri uri) throws IOException {
        File file = newFile();
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片 " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // in is null-checked before out is opened, so a null stream throws without creating an
            // open output file.
            out.close();
            in.close();
        }
        // Assigned only after the copy completes, so a failed copy keeps the previous file.
        photoFile = file;
    }

    private void save(Bitmap bitmap) throws IOException {
        File file = newFile();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        photoFile = file;
    }

    /** 待上传的图片文件路径 */
    public String getPhotoPath() {
        return photoFile == null ? null : photoFile.getAbsolutePath();
    }

    /**
     * @param preview true for a picture scaled down for display, false for the full-size one
     */
    public Bitmap getBitmap(boolean preview) {
        if (photoFile == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (preview) {
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
            int sample = 1;
            // Doubles the sample while halving once more would keep both sides at least
            // PREVIEW_SIZE: a 3000 x 2000 image stops at 4 (750 x 500), since 3000 / 8 = 375 is
            // below 400.
            while (options.outWidth / (sample * 2) >= PREVIEW_SIZE && options.outHeight / (sample * 2) >= PREVIEW_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
    }

    public boolean isSelected() {
        return selected;
    }
}
