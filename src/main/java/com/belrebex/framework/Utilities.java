/*
 * Static file, zip and value helpers. zipFiles passes each path to the recursive addToZip, which
 * shares one copy buffer and one optional MessageDigest, then stores the digest's hex form in the
 * archive comment that readZipComment reads back. unzip extracts entries and refuses any that
 * would land outside its destination. The tree walkers recurse independently, VariantData holds
 * one typed value, and nextId hands out ids from shared static state.
 */
package com.belrebex.framework;

import android.util.Pair;

import androidx.annotation.Keep;

import com.google.android.gms.common.annotation.KeepName;

import app.support.ArrayFileComparator;
import text.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@KeepName
public abstract class Utilities {
    /**
     * Matches a whole string made of an optional minus and at least one digit: "-42" and "007"
     * match, while "+4", "4.0" and "" do not.
     */
    public static final Pattern integerPattern = Pattern.compile("^-?[0-9]+$");
    public static int nextIdCounter = 0;

    public static final class Files {
        /**
         * Copies the whole source with one channel transfer from position 0. Any IOException, such
         * as a missing source, is logged and yields false; the source is opened first, so a
         * missing source leaves the destination untouched.
         */
        public static boolean copyFile(File source, File destination) {
            boolean copied;
            try (FileInputStream inputStream = new FileInputStream(source);
                 FileOutputStream outputStream = new FileOutputStream(destination)) {
                FileChannel inputChannel = inputStream.getChannel();
                FileChannel outputChannel = outputStream.getChannel();
                inputChannel.transferTo(0L, inputChannel.size(), outputChannel);
                inputStream.close();
                outputStream.close();
                copied = true;
            } catch (IOException e) {
                source.getAbsolutePath();
                destination.getAbsolutePath();
                e.printStackTrace();
                copied = false;
            }
            return copied;
        }

        // Keeps the two newest sharing files and creates a new one
        public static File createSharingContentFile(File directory) throws IOException {
            String[] names = directory.list();
            if (names != null) {
                ArrayList list = new ArrayList<>(names.length);
                for (String name : names) {
                    if (name.startsWith("sharing_content_") && name.endsWith(".bin")) {
                        list.add(new File(directory, name));
                    }
                }
                // After sorting with ArrayFileComparator(1), all files but the last two are
                // deleted. With 5 matches, indices 0 to 2 go; with 2 or fewer, nothing does.
                // Failed deletions are ignored.
                Collections.sort(list, new ArrayFileComparator(1));
                for (int i = 0; i < list.size() - 2; i++) {
                    File oldFile = (File) list.get(i);
                    if (!oldFile.delete()) {
                        oldFile.getName();
                        directory.getAbsolutePath();
                    }
                }
            }
            return File.createTempFile("sharing_content_", ".bin", directory);
        }

        /**
         * Children go first because File.delete fails on a non-empty directory. Failed deletions
         * are ignored, so part of the tree may be left behind.
         */
        public static void deleteRecursively(File file) {
            if (file.isDirectory()) {
                String[] names = file.list();
                if (names != null) {
                    for (String name : names) {
                        File child = new File(file, name);
                        if (child.isDirectory()) {
                            deleteRecursively(child);
                        } else if (!child.delete()) {
                            child.getAbsolutePath();
                        }
                    }
                }
            }
            if (!file.delete()) {
                file.getAbsolutePath();
            }
        }

        /**
         * Returns the newest lastModified of readable files anywhere under a directory, ignoring
         * directory times unless a directory is empty. A plain file, an unlistable directory or
         * only unreadable files give 0. Example: a.txt at 1000 and sub/b at 3000 give 3000.
         */
        public static long latestModificationTime(File file) {
            boolean isDirectory = file.isDirectory();
            long latest = 0L;
            if (isDirectory) {
                File[] files = file.listFiles();
                if (files != null) {
                    if (files.length == 0) {
                        latest = file.lastModified();
                    } else {
                        latest = 0L;
                        for (File child : files) {
                            long modified;
                            if (child.isDirectory()) {
                                modified = latestModificationTime(child);
                            } else if (child.canRead()) {
                                modified = child.lastModified();
                            } else {
                                modified = 0L;
                            }
                            if (modified > latest) {
                                latest = modified;
                            }
                        }
                    }
                }
            } else {
                file.getAbsolutePath();
            }
            return latest;
        }

        /**
         * A regular file gives its length; anything else is summed over its children. A path that
         * cannot be listed, a missing one included, counts as 0.
         */
        public static long sizeOf(File file) {
            if (file.isFile()) {
                return file.length();
            }
            File[] files = file.listFiles();
            long size = 0L;
            if (files == null) {
                return size;
            }
            for (File child : files) {
                size += sizeOf(child);
            }
            return size;
        }

        /**
         * Adds a (relative path, File) pair for each name that passes the filter, or for every
         * name when filter is null. The relative path is prefix joined with the name by
         * StringUtil.concat, resolved against directory.
         */
        public static void collectEntries(ArrayDeque deque, File directory, String prefix, String[] names, FileFilter filter) {
            for (String name : names) {
                String relativePath = StringUtil.concat(prefix, name);
                File file = new File(directory, relativePath);
                if (filter == null || filter.accept(file)) {
                    deque.add(new Pair<>(relativePath, file));
                }
            }
        }

        /**
         * Reads the file with a single read into a buffer sized to its length and decodes it with
         * the platform default charset. An empty file makes read return -1, clamped to 0, giving
         * ""; an IOException, such as a missing file, gives null.
         */
        public static String readText(File file) {
            String text = null;
            try (FileInputStream stream = new FileInputStream(file)) {
                byte[] buffer = new byte[(int) file.length()];
                int read = stream.read(buffer);
                text = new String(buffer, 0, Math.max(read, 0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return text;
        }

        public static boolean unzip(FileInputStream inputStream, File destination) {
            boolean success = false;
            try {
                BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
                ZipInputStream zipStream = new ZipInputStream(bufferedStream);
                String canonicalPath = destination.getCanonicalPath();
                byte[] buffer = new byte[1024];
                try {
                    try {
                        ZipEntry nextEntry;
                        while ((nextEntry = zipStream.getNextEntry()) != null) {
                            File target = new File(destination, nextEntry.getName());
                            // The separator is appended so that a sibling sharing the prefix is
                            // refused. With destination /data/x, /data/x/f passes while /data/xy/f
                            // fails, and ../y resolves to /data/y and is refused.
                            String targetPath = target.getCanonicalPath();
                            // Rejects entries that would end up outside the destination
                            if (!targetPath.equals(canonicalPath) && !targetPath.startsWith(canonicalPath + File.separator)) {
                                // The IOException is caught below, so extraction stops, entries
                                // already written stay on disk and false is returned.
                                throw new IOException("Invalid zip file path");
                            }
                            if (nextEntry.isDirectory()) {
                                if (!target.mkdirs()) {
                                    nextEntry.getName();
                                }
                                continue;
                            }
                            File parentFile = target.getParentFile();
                            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                                nextEntry.getName();
                            }
                            if (target.exists() && !target.delete()) {
                                target.getPath();
                            }
                            nextEntry.getName();
                            Math.ceil(nextEntry.getSize() / 1024.0);
                            // Copies the entry in 1024-byte chunks until read returns 0 or less,
                            // then gives the file the entry's modification time.
                            try (FileOutputStream outputStream = new FileOutputStream(target)) {
                                int read;
                                while ((read = zipStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, read);
                                }
                            }
                            zipStream.closeEntry();
                            target.setLastModified(nextEntry.getTime());
                        }
                        success = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    // Only non-IO throwables reach here, since IOException is caught inside; the
                    // streams are closed before rethrowing.
                    zipStream.close();
                    bufferedStream.close();
                    throw e;
                }
                // Closing the zip stream also closes the wrapped streams, including the caller's
                // FileInputStream, so the caller must not reuse it.
                zipStream.close();
                bufferedStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        }

        public static void writeText(File file, String text) {
            // Writes the string's bytes in the platform default charset, replacing any existing
            // content. text must be non-null, and an IOException is only logged, so the caller
            // cannot see a failure.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(text.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds one file or directory tree under entryName. A directory gets a trailing slash and
         * its children follow in listFiles order, so assets holding a.png yields "assets/" then
         * "assets/a.png". An unreadable file is skipped yet counts as success; an IOException or a
         * failed child returns false and skips the remaining siblings.
         */
        public static boolean addToZip(File file, String entryName, MessageDigest digest, ZipOutputStream zipStream, byte[] buffer) {
            try {
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        entryName = entryName + "/";
                    }
                    ZipEntry entry = new ZipEntry(entryName);
                    entry.setTime(file.lastModified());
                    zipStream.putNextEntry(entry);
                    if (file.isFile()) {
                        InputStream input = java.nio.file.Files.newInputStream(file.toPath());
                        // The digest wrapper feeds every read into the shared digest, so the
                        // digest covers file contents only, not names or times, accumulated across
                        // all calls.
                        if (digest != null) {
                            input = new DigestInputStream(input, digest);
                        }
                        while (true) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            zipStream.write(buffer, 0, read);
                        }
                        input.close();
                    }
                    zipStream.closeEntry();
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        if (files != null) {
                            for (File child : files) {
                                if (!addToZip(child, entryName + child.getName(), digest, zipStream, buffer)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns "" if the file cannot be opened as a zip or the archive has no comment.
         */
        public static String readZipComment(File file) {
            // Reads back what zipFiles stores through setComment, such as the hex digest, three
            // newlines and then the caller's comment.
            String comment = "";
            file.getAbsolutePath();
            try (ZipFile zipFile = new ZipFile(file)) {
                comment = zipFile.getComment() != null ? zipFile.getComment() : "";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return comment;
        }

        // With a digest, the comment starts with the hex digest of the zipped content
        @Keep
        public static boolean zipFiles(File zipFile, String[] paths, File baseDirectory, String comment, MessageDigest digest) {
            // An empty path list returns false without creating the archive. With baseDirectory,
            // each path is resolved under it and kept as the entry name. Without it, the path is
            // used as given and only its file name is kept, so /sdcard/a/log.txt becomes entry
            // log.txt.
            if (paths.length > 0) {
                zipFile.getAbsolutePath();
                try (FileOutputStream fileStream = new FileOutputStream(zipFile);
                     OutputStream bufferedStream = new BufferedOutputStream(fileStream);
                     ZipOutputStream zipStream = new ZipOutputStream(bufferedStream)) {
                    byte[] buffer = new byte[1024];
                    int length = paths.length;
                    boolean success = false;
                    for (int i = 0; i < length; i++) {
                        String entryName = paths[i];
                        File file;
                        if (baseDirectory != null) {
                            file = new File(baseDirectory, entryName);
                        } else {
                            file = new File(entryName);
                            entryName = file.getName();
                        }
                        // Unreadable paths are skipped, and success reflects the last path added.
                        // If no path is readable, the archive is still written but false is
                        // returned.
                        if (file.canRead()) {
                            Math.ceil(sizeOf(file) / 1024.0);
                            success = addToZip(file, entryName, digest, zipStream, buffer);
                            if (!success) {
                                break;
                            }
                        }
                    }
                    if (digest != null) {
                        byte[] hash = digest.digest();
                        StringBuilder builder = new StringBuilder(hash.length * 2);
                        // Each byte becomes two lowercase hex digits, so byte -1 gives "ff" and a
                        // 16-byte digest gives 32 characters.
                        for (byte value : hash) {
                            builder.append(String.format("%02x", value));
                        }
                        String hex = builder.toString().toLowerCase();
                        zipStream.setComment(comment != null && !comment.isEmpty() ? hex + "\n\n\n" + comment : hex);
                    } else if (comment != null && !comment.isEmpty()) {
                        zipStream.setComment(comment);
                    }
                    // Closing the zip stream here writes its central directory, so the archive is
                    // complete before the outer streams close and before its length is read.
                    zipStream.close();
                    bufferedStream.close();
                    fileStream.close();
                    if (success) {
                        Math.ceil(zipFile.length() / 1024.0);
                    }
                    return success;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    @Keep
    public static class VariantData {
        public static final int TYPE_BINARY = 3;
        public static final int TYPE_FLOAT = 1;
        public static final int TYPE_INTEGER = 0;
        public static final int TYPE_STRING = 2;
        public static final int TYPE_UNKNOWN = -1;
        @Keep
        @KeepName
        public byte[] mBinary;

        @KeepName
        public double mFloat;

        @KeepName
        public int mInt;

        @KeepName
        public String mString;

        @KeepName
        public int mType;

        public VariantData(int type) {
            this.mType = type;
        }

        /**
         * Compares by mType against any object, not only another VariantData. An unknown type
         * matches objects whose string form is "0", "" or "false". String and binary compare
         * string forms, the binary side as Arrays.toString, e.g. "[1, 2]". A type outside the
         * constants never matches.
         */
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            int type = this.mType;
            if (type != TYPE_UNKNOWN) {
                if (type != TYPE_INTEGER) {
                    if (type != TYPE_FLOAT) {
                        if (type != TYPE_STRING) {
                            if (type != TYPE_BINARY) {
                                return false;
                            }
                            return obj.toString().equals(Arrays.toString(this.mBinary));
                        }
                        return obj.toString().equals(this.mString);
                    } else if (obj instanceof Number) {
                        // The Number is narrowed to float before being compared with the double
                        // mFloat, so 0.5 matches 0.5f, while an mFloat of 0.1 does not match a
                        // Double 0.1.
                        return this.mFloat == ((Number) obj).floatValue();
                    } else {
                        return this.mFloat == ((Float) obj).floatValue();
                    }
                } else if (obj instanceof Boolean) {
                    // A Boolean is true when mInt is non-zero. A Number is truncated by intValue,
                    // so 2.9 matches 2, and a String is parsed, which throws NumberFormatException
                    // for text like "2.5".
                    return ((Boolean) obj).booleanValue() == (this.mInt != 0);
                } else if (obj instanceof Number) {
                    return this.mInt == ((Number) obj).intValue();
                } else if (obj instanceof String) {
                    return this.mInt == Integer.parseInt(obj.toString());
                } else {
                    return this.mInt == ((Integer) obj).intValue();
                }
            } else if (obj.toString().equals("0") || obj.toString().equals("") || obj.toString().equals(Boolean.FALSE.toString())) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Only numeric variants can be true, when the int or float is non-zero; strings such as
         * "true" and binary give false.
         */
        public boolean getBoolean() {
            int type = this.mType;
            if (type == TYPE_INTEGER) {
                return this.mInt != 0;
            } else if (type != TYPE_FLOAT) {
                return false;
            } else {
                return this.mFloat != 0.0d;
            }
        }

        /**
         * Integers widen to double. Strings go through Float.parseFloat, so "0.1" yields float
         * precision and non-numeric text throws NumberFormatException. Binary and unknown give
         * 0.0.
         */
        public double getFloat() {
            int type = this.mType;
            if (type == TYPE_INTEGER) {
                return this.mInt;
            }
            if (type == TYPE_FLOAT) {
                return this.mFloat;
            }
            if (type != TYPE_STRING) {
                return 0.0d;
            }
            return Float.parseFloat(this.mString);
        }

        /**
         * Floats round to nearest with halves going up, via Math.round and then an int cast: 2.5
         * gives 3 and -2.5 gives -2. Strings and other types give 0.
         */
        public int getInteger() {
            int type = this.mType;
            if (type == TYPE_INTEGER) {
                return this.mInt;
            }
            if (type != TYPE_FLOAT) {
                return 0;
            }
            return (int) Math.round(this.mFloat);
        }

        public String getString() {
            if (this.mType == TYPE_STRING) {
                return this.mString;
            }
            return null;
        }

        public boolean isValid() {
            return this.mType != TYPE_UNKNOWN;
        }

        public String toString() {
            int type = this.mType;
            if (type == TYPE_UNKNOWN) {
                return "<invalid>";
            }
            if (type == TYPE_INTEGER) {
                return this.mInt + " (I)";
            }
            if (type == TYPE_FLOAT) {
                return this.mFloat + " (F)";
            }
            if (type == TYPE_STRING) {
                return this.mString;
            }
            if (type != TYPE_BINARY) {
                return "<unknown>";
            }
            return "<binary>";
        }
    }

    /**
     * Names a hidden sibling in the same directory: /data/pack.obb maps to /data/.pack.obb.etag. A
     * file with no parent gives a relative path.
     */
    public static File etagFileOf(File file) {
        StringBuilder sb = new StringBuilder();
        sb.append('.');
        sb.append(file.getName());
        sb.append(".etag");
        return new File(file.getParentFile(), sb.toString());
    }

    /**
     * Increments the shared counter before returning it, so the ids run 1, 2, 3 and so on; past
     * Integer.MAX_VALUE they wrap to negative values.
     */
    public static int nextId() {
        int i = nextIdCounter + 1;
        nextIdCounter = i;
        return i;
    }
}
