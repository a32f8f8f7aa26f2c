// Stand-in for the camera library: the camera settings, only the members this app calls.
package com.github.florent37.camerafragment.configuration;

public class Configuration {

    public int camera, mediaQuality, flashMode, mediaAction;

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            configuration.mediaQuality = mediaQuality;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            configuration.flashMode = flashMode;
            return this;
        }

        public Builder setMediaAction(int mediaAction) {
            configuration.mediaAction = mediaAction;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
