/*
 * Reads and replaces one named text file in the app's files directory, encoding and decoding it as
 * UTF-8. Callers can check isExist before reading, since readFromFile reports a missing or
 * unreadable file only by returning null.
 */
package biz.norsavio.com.bl.readwrite;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A text file in the app's private storage, the cache of the lists loaded from the server.
 */
public class ReadWriteFile {

    private final Context mContext;
    private final String fileName;

    public ReadWriteFile(Context context, String fileName) {
        mContext = context;
        this.fileName = fileName;
    }

    public boolean isExist() {
        return new File(mContext.getFilesDir(), fileName).exists();
    }

    /**
     * @return The file's text, or null if it can't be read.
     */
    public String readFromFile() {
        StringBuilder text = new StringBuilder();
        // openFileInput throws FileNotFoundException, which is an IOException, when the file is
        // absent, so that case also ends in the catch and returns null.
        try (Reader reader = new InputStreamReader(mContext.openFileInput(fileName), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void overwriteToFile(String text) {
        // MODE_PRIVATE truncates any earlier content, so each call leaves exactly the given text;
        // write errors are printed and are not passed to the caller.
        try (FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
