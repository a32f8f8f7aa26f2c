package com.midanex.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtility {

    /**
     * The picture's orientation in degrees as the media store keeps it, or 0 when it has none.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) return 0;
        // An empty cursor gives 0.
        int orientation = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return orientation;
    }

    /**
     * Decodes the file sampled down by powers of two to about width x height, then turns it
     * upright by the given orientation.
     */
    public static Bitmap decodeFile(String path, int orientation, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; no pixels are decoded. An unreadable file leaves the sizes at -1,
        // so no scaling is done and the decode below returns null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Halves while both sides stay at or above the target. Example: 4000x3000 to 1000x750
        // gives 4 (1000x750). A width or height of 0 keeps full size.
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || orientation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Returns a new rotated bitmap. The filter smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Example: 480 dpi gives 3 px per dp.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
