/*
 * An immutable name and value pair; toString renders it as name=value, for example kbps=350 in a
 * monitor report.
 */
package com.ralvodor.livestream.activity.business.utils;

/**
 * One named value of a stream report.
 */
public class StreamStats {
    private final String name;
    private final long value;

    public StreamStats(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
