package quabelia.city.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import quabelia.city.driver.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files for uploads. Picked images are copied into the upload directory (in the app's cache), each
 * under a new name, and deleteUploadDirectory removes them once the server has them.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Puts the bitmap into the device's pictures so other apps can open the returned content Uri.
     */
    public static Uri convertBitmapToUri(Context context, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, Const.APP_NAME, null);
        return Uri.parse(path);
    }

    /**
     * Re-encodes the image as PNG (JPEG for any other extension) into the upload directory. Null
     * when the image cannot be read or written.
     */
    public static Uri convertImage(Context context, Uri uri, String extension) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                return null;
            File file = File.createTempFile("img", extension, uploadDirectory(context));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(extension.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "convertImage: " + e.getMessage());
            return null;
        }
    }

    /**
     * A file Uri gives its own path; any other content is copied into the upload directory. Null
     * when the content cannot be read.
     */
    public static String getFilePathFromURI(Context context, Uri uri, String extension) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File file = File.createTempFile("img", extension, uploadDirectory(context));
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[Const.BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "getFilePathFromURI: " + e.getMessage());
            return null;
        }
    }

    public static void deleteUploadDirectory() {
        File dir = uploadDirectory(AppController.getInstance());
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
        dir.delete();
    }

    private static File uploadDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "upload");
        dir.mkdirs();
        return dir;
    }
}
