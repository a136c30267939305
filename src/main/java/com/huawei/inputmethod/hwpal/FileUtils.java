/*
 * Static helpers that copy bytes between two file paths or two open streams, remove one file, and
 * remove the regular files in a directory whose names match a regular expression. The copy methods
 * catch IOException, print or log it and return false, so callers learn of a failure only from the
 * boolean. The delete methods ignore whether each deletion succeeded.
 */
package com.huawei.inputmethod.hwpal;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static final String TAG = "FileUtils";

    /**
     * 文件复制
     *
     * @param oldFile 要复制的文件
     * @param newFile 新文件
     * @return 是否成功 true 成功 false 失败
     */
    public static boolean copyFile(String oldFile, String newFile) {
        // Both start null so that the finally block closes only the streams that were actually
        // opened; if the source cannot be opened, newFile is never created.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            // The last read usually fills only part of the buffer, so only len bytes are written:
            // a 2500-byte file is written as 1024, 1024 and 452 bytes.
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            Log.i(TAG, "File copy success!");
            return true;
        } catch (FileNotFoundException e) {
            Log.i(TAG, "File not found!");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * This method closes both streams itself after a full copy; when an IOException is caught, it
     * leaves them open for the caller.
     */
    public static boolean copyFile(InputStream input, OutputStream output) {
        try {
            byte[] buff = new byte[4096];
            int len = 0;
            while ((len = input.read(buff)) != -1) {
                output.write(buff, 0, len);
            }
            input.close();
            output.close();
            Log.d(TAG, "File copy success!");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy failed");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 文件删除
     *
     * @param path 要删除的文件路径
     */
    public static void delete(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }
    public static void deleteFiles(String path,final String matchFileName){
        File f = new File(path);
        if(f.exists() && f.isDirectory()){
            File[] files = f.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    // String.matches needs the whole name to match, so ".*\\.tmp" selects a.tmp
                    // but "tmp" does not.
                    return filename.matches(matchFileName);
                }
            });
            if(files!=null){
                for(File temp:files){
                    if(temp.isFile()){
                        temp.delete();
                    }
                }
            }
        }
    }

}
