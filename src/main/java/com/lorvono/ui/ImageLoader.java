/*
 * Every call to with makes a fresh loader. load only stores the path. into picks a target size,
 * then either serves the shared cache or queues decode on TaskExecutor, which posts the result
 * back through the main-thread handler. The view's tag ties each result to the newest request.
 * decode and readRotation are static, so they can be used without a view.
 */
package com.lorvono.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Loads a photo file into an ImageView: decodes it off the main thread, scaled down to about the
 * view's size (or the screen's width before the view is laid out), turned upright by its EXIF
 * orientation, and keeps recent results in a small memory cache.
 * Use: ImageLoader.with(context).load(path).into(imageView).
 */
public class ImageLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Recent bitmaps by path and size, up to about 16 MB. */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizing in bytes makes the 16 MB limit real memory. A 2000x1500 bitmap at 4 bytes a
            // pixel is 12,000,000 bytes, so two of them cannot both stay cached.
            return value.getByteCount();
        }
    };

    private final Context context;
    private String path;

    private ImageLoader(Context context) {
        // Only display metrics are read from this context, so the application context serves. The
        // given context is the fallback when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    /**
     * Shows the photo in view once decoded. The view is tagged with the path, so a view that has
     * been given another path meanwhile (a recycled list row) keeps the newer one. A file that
     * cannot be decoded leaves the view empty.
     */
    public void into(final ImageView view) {
        // Copied so that a later load call on the same loader cannot change which file this
        // request shows.
        final String file = path;
        // The tag is set first, even for null, so a pending decode for an older path finds the tag
        // changed and does not draw.
        view.setTag(file);
        if (file == null) {
            view.setImageDrawable(null);
            return;
        }
        // Before layout the view measures 0, so the screen size is used instead. For example, a
        // view not yet laid out on a 1080x2340 screen gives maxSide 2340.
        int width = view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        final int maxSide = Math.max(width, height);
        // The size is part of the key, so one file shown in views of different sizes is cached
        // once per size.
        final String key = file + "@" + maxSide;
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(file, maxSide);
                // A failed decode is not cached, so the next request tries the file again.
                if (bitmap != null) {
                    CACHE.put(key, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the request whose path is still the view's tag draws. A null bitmap
                        // from a failed decode leaves the view empty.
                        if (file.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the file with its longer side at most about maxSide pixels (a power-of-two
     * sample), upright. Null when it is no image.
     */
    public static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header into outWidth and outHeight. A file that is not
        // an image leaves them at 0 or less, and null is returned.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving again would still keep the longer side at or above
        // maxSide. For 4000x3000 with maxSide 1080: 4000/2 = 2000 >= 1080 gives sample 2; 4000/4 =
        // 1000 < 1080 stops, so the file decodes at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The sample is chosen from the unrotated size. A 90 or 270 degree turn swaps width and
        // height but keeps the longer side, so the size bound still holds.
        int degrees = readRotation(path);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /** The clockwise turn in degrees that the file's EXIF orientation asks for, 0 without one. */
    static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations fall to 0, like a missing tag, so such photos
            // are shown unturned.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
