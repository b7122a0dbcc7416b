/*
 * The constructor opens every given file as a ZipFile and keeps them in list order. getInputStream
 * asks each one in turn for the path. An earlier file hides a later file's entry of the same name.
 */
package com.sylenix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries from a list of zip files; the first file that holds an entry wins.
 */
public class ZipResourceFile {
    private final List<ZipFile> zipFiles = new ArrayList<ZipFile>();

    ZipResourceFile(List<File> files) throws IOException {
        for (File file : files) {
            zipFiles.add(new ZipFile(file));
        }
    }

    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : zipFiles) {
            // getEntry matches the whole entry name exactly as passed.
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                return zipFile.getInputStream(entry);
            }
        }
        throw new FileNotFoundException(assetPath);
    }
}
