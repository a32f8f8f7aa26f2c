// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

public class OpentokError extends Exception {

    OpentokError(String message) {
        super(message);
    }
}
