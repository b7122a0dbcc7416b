package com.sylenix;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the APK expansion files, main.&lt;version&gt;.&lt;package&gt;.obb and
 * patch.&lt;version&gt;.&lt;package&gt;.obb, in the app's obb folder. A version of 0 means no such file.
 */
public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        List<File> files = new ArrayList<File>();
        // The patch file is searched before the main file.
        addExpansionFile(files, context, "patch", patchVersion);
        addExpansionFile(files, context, "main", mainVersion);
        return new ZipResourceFile(files);
    }

    private static void addExpansionFile(List<File> files, Context context, String kind, int version) {
        if (version > 0) {
            File file = new File(context.getObbDir(), kind + "." + version + "." + context.getPackageName() + ".obb");
            if (file.exists()) {
                files.add(file);
            }
        }
    }
}
