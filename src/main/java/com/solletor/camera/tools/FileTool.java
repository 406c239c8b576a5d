package com.solletor.camera.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.component.tools.StreamTool;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers. acquire() returns a new stateless instance on each call.
 */
public final class FileTool {

    public static FileTool acquire() {
        return new FileTool();
    }

    private FileTool() {
    }

    /**
     * Null is ignored, and an error while closing is only logged.
     */
    public void closeQuietly(Closeable closeable) {
        StreamTool.acquire().closeQuietly(closeable);
    }

    /**
     * The 32 lowercase hex digits of the MD5 of the text's UTF-8 bytes; poster and pack files are
     * named by it.
     */
    public String compressMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte one : digest) {
                builder.append(String.format("%02x", one & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The local path of a picked document: a file: uri's own path, or the file path that a
     * content: uri's provider gives in its data column. Null when neither is known.
     */
    public String decodeDocumentPath(Context context, Uri uri) {
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
