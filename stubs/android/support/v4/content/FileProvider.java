/*
 * Stand-in for the support library's FileProvider, which is not served under the name the app
 * calls. It holds only that member and builds the content URI from its arguments.
 */
package android.support.v4.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /**
     * Returns content://authority/path, the path being the file's place under the app's files
     * folder.
     */
    public static Uri a(Context context, String authority, File file) {
        String path = file.getAbsolutePath()
                .substring(context.getFilesDir().getAbsolutePath().length() + 1);
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .path(path).build();
    }
}
