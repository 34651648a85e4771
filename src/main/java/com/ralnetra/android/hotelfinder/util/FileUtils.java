/*
 * Reads a whole file into a byte array and returns null instead of throwing when anything fails.
 */
package com.ralnetra.android.hotelfinder.util;

import com.ralnetra.android.hotelfinder.logger.MelonLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtils {
    public static byte[] fileToByteArray(final File file) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        BufferedInputStream bufferedInputStream = null;

        byte[] fileData = null;
        try {
            final byte[] buffer = new byte[4096];
            byteArrayOutputStream = new ByteArrayOutputStream();
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

            int count;
            while (true) {
                // Reads up to 4096 bytes per pass, and a count of -1 marks end of file. Only the
                // bytes actually read are copied, so a 10000-byte file takes passes of 4096, 4096
                // and 1808.
                count = bufferedInputStream.read(buffer);
                if (count == -1) {
                    break;
                } else {
                    byteArrayOutputStream.write(buffer, 0, count);
                }
            }

            fileData = byteArrayOutputStream.toByteArray();
        } catch (Throwable t) {
            // Any failure, including a missing file, is logged and leaves fileData null. An empty
            // file instead yields an empty array.
            MelonLog.e(FileUtils.class.getSimpleName(), t.getMessage(), t);
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }

                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (Throwable t) {
                // A close error is only logged, so data already read is still returned.
                MelonLog.e(FileUtils.class.getSimpleName(), t.getMessage(), t);
            }
        }

        return fileData;
    }
}
