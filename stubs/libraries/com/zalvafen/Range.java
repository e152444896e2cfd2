// Stand-in for the native mail library's com.zalvafen API, which is not served here: the numbers
// from location to location + length (length Long.MAX_VALUE: to the end).
package com.zalvafen;

public class Range {
    public long location;
    public long length;

    public Range(long location, long length) {
        this.location = location;
        this.length = length;
    }

    long last() {
        return length == Long.MAX_VALUE ? Long.MAX_VALUE : location + length;
    }
}
