// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

import android.content.Context;

/** The local camera's stream. */
public class Publisher extends PublisherKit {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    Publisher(Context context) {
        super(context);
    }
}
