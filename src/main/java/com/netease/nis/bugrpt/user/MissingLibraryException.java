/*
 * Unchecked exception whose message names the library that could not be found.
 */
package com.netease.nis.bugrpt.user;

/**
 * APK中找不到要加载的so
 */
public class MissingLibraryException extends RuntimeException {
    public MissingLibraryException(final String library) {
        super("Could not find " + library);
    }
}
