/*
 * Computes one SHA-256 digest over several files read one after another, so the result depends on
 * both their contents and their order in the list. The digest is returned as URL-safe Base64 with
 * no padding and no line breaks.
 */
package android;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class FileDigester {

    /** Returns the URL-safe Base64 SHA-256 digest over the contents of all files in order. */
    public static String digestFiles(List<File> list) throws NoSuchAlgorithmException, IOException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
        byte[] buffer = new byte[8192];
        // An empty list yields the digest of zero bytes.
        for (File file : list) {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                int read;
                do {
                    read = fileInputStream.read(buffer);
                    // Reads until end of stream; only positive counts are fed to the digest.
                    if (read > 0) {
                        messageDigest.update(buffer, 0, read);
                    }
                } while (read != -1);
            } catch (Throwable error) {
                // On failure the stream is closed quietly and the original error is rethrown, so a
                // close failure never hides it.
                try {
                    fileInputStream.close();
                } catch (Throwable closeError) {
                }
                throw error;
            }
            fileInputStream.close();
        }
        return Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
