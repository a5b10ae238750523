package com.belrebex.framework.downloader;

/**
 * The app's expansion-file licensing data: the licence key and the salt of its obfuscator. Both are
 * set by the app, never made up here.
 */
public class GoogleDownloaderService {
    public static String publicKey;
    public static byte[] SALT;
}
