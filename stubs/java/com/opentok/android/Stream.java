// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

public class Stream {

    private static int count;

    private final String streamId = "stream-" + (++count);
    private final String name;

    Stream(String name) {
        this.name = name;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }
}
