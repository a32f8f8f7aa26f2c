// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A call room. Sessions built with the same session id in this process see each other's published
 * streams; every callback is posted on the main thread.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and API key are ignored, unlike the SDK, which uses the key to reach its
         * service; only the session id matters here.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    /** Connected sessions by session id. */
    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    private final List<Session> room;
    private final BaseAudioDevice audio = AudioDeviceManager.getAudioDevice();
    private final Map<PublisherKit, Stream> published = new LinkedHashMap<>();
    private SessionListener listener;

    Session(String sessionId) {
        room = ROOMS.computeIfAbsent(sessionId, id -> new ArrayList<>());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * The token is ignored and no server is contacted. Only sessions built in this process with
     * the same id are found.
     */
    public void connect(String token) {
        room.add(this);
        post(() -> listener.onConnected(this));
        for (Session other : room) {
            if (other == this) continue;
            for (Stream stream : other.published.values()) post(() -> listener.onStreamReceived(this, stream));
        }
    }

    public void publish(PublisherKit publisher) {
        Stream stream = new Stream(publisher.name);
        published.put(publisher, stream);
        for (Session other : room) {
            if (other != this) post(() -> other.listener.onStreamReceived(other, stream));
        }
        post(() -> publisher.listener.onStreamCreated(publisher, stream));
        if (audio != null) audio.startCapturer();
    }

    public void subscribe(SubscriberKit subscriber) {
        if (audio != null) audio.startRenderer();
        post(() -> subscriber.listener.onConnected(subscriber));
    }

    /** Leaves the room: the others lose this session's streams. Does nothing when not connected. */
    public void disconnect() {
        if (!room.remove(this)) return;
        for (PublisherKit publisher : published.keySet()) {
            Stream stream = published.get(publisher);
            for (Session other : room) post(() -> other.listener.onStreamDropped(other, stream));
            post(() -> publisher.listener.onStreamDestroyed(publisher, stream));
        }
        published.clear();
        if (audio != null) {
            audio.stopCapturer();
            audio.stopRenderer();
        }
        post(() -> listener.onDisconnected(this));
    }

    /**
     * Both are empty here; in the SDK these calls pause and resume the session's video.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
