/*
 * Callback type that dbKeyRebuild passes, with the caller's cookie, to the native key rebuild.
 */
package com.gb.ap4.common.db;

public interface KeyBuildProgress {
    boolean update(int refType, long nbrKeys, long totalKeys, Object cookie);
}
