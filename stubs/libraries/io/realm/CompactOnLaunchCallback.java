// Stand-in for the Realm library (its engine is native Android code and does not run on the JVM).
// The store lives in memory and has no file to compact, so it never asks.
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
