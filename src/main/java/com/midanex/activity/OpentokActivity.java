/*
 * Runs a two-way video call in an OpenTok session for the room named in the launching intent. On
 * creation it asks APIService for a session id, token and API key, and parses the reply to
 * connect. Once connected it publishes the local camera into a small container and subscribes to
 * the first remote stream that arrives. When that stream shows its first frame, a flip animation
 * swaps the waiting screen for the remote video, with the local view as a quarter-screen inset.
 * The b_is* flags are shared by the callbacks; they track what is connected and block the
 * on-screen back button while video is still loading.
 */
package com.midanex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.animation.FlipAnimation1;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.utility.AppRater;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.CustomAudioDevice;
import com.midanex.utility.ImageUtility;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

@SuppressWarnings("deprecation")
public class OpentokActivity extends AppCompatActivity implements Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, View.OnClickListener {

    private static final String LOGTAG = "GP2U - ";

    /**
     * These are the room to request a token for, the remote party's name shown in the status
     * label, and the name given to the local publisher; all three are read from intent extras in
     * onCreate.
     */
    private String roomStr = "";
    private String nameStr = "";
    private String settingStr = "";

    /**
     * These are filled only by JsonParse from the token reply, and sessionConnect needs all three.
     */
    private String apikeyStr;
    private String sessionStr;
    private String tokenStr;

    private RelativeLayout publisherViewContainer;
    private RelativeLayout subscriberViewContainer;

    private TextView waitingLbl;
    private ImageView humanImage;
    private Button hangupBtn;
    private Button togglepublicBtn;
    private Button backBtn;
    private ProgressBar progressBar;
    /**
     * Set true on creation and false in onStop.
     */
    public boolean b_isShowPage;
    /**
     * True from publisher creation until its stream is destroyed or fails; onConfigurationChanged
     * resizes the publisher view only while it holds.
     */
    public boolean b_isPublishConnect;
    /**
     * True from creation until the publisher is built in onConnected; goBack refuses to close
     * while it holds.
     */
    public boolean b_isPublishCrashProtection;
    /**
     * True while the remote video is on screen, from subscriberDisplay until subscriberHide.
     */
    public boolean b_isSubscribeConnect;
    /**
     * Set when a remote stream is received and cleared once its first frame is displayed or the
     * stream drops or fails, so back is refused in between.
     */
    public boolean b_isSubscribeCrashProtection;
    public boolean b_isSessionConnect;

    /**
     * Each is created lazily by a callback behind a null check, so a repeated callback makes no
     * second session, publisher or subscriber; onDisconnected clears all three.
     */
    private Session mSession = null;
    private Publisher mPublisher = null;
    private Subscriber mSubscriber = null;
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.opentok_activity);

        publisherViewContainer = (RelativeLayout) findViewById(R.id.publisherview);
        subscriberViewContainer = (RelativeLayout) findViewById(R.id.subscriberview);
        humanImage = (ImageView) findViewById(R.id.watermark_image);

        // getExtras() must be non-null here; a missing key gives a null string.
        roomStr = getIntent().getExtras().getString("roomname");
        nameStr = getIntent().getExtras().getString("name");
        settingStr = getIntent().getExtras().getString("setting");

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        hangupBtn = (Button) findViewById(R.id.hangup_button);
        hangupBtn.setOnClickListener(this);

        waitingLbl = (TextView) findViewById(R.id.waiting_label);
        // The label starts red while local video loads; onConnected turns it orange for waiting
        // and subscriberDisplay turns it green for connected.
        waitingLbl.setText(R.string.WAITTING_LOCAL_VIDEO);
        waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_red_light));

        hangupBtn.setVisibility(View.INVISIBLE);

        // This button is built in code rather than taken from the layout; onConnected places it
        // over the publisher view, where clicks toggle the local preview.
        togglepublicBtn = new Button(this);
        togglepublicBtn.setBackground(getResources().getDrawable(R.drawable.window_close1));
        togglepublicBtn.setOnClickListener(this);

        // apikeyStr is set only once the token reply is parsed, so a fresh instance takes this
        // branch: it marks the page shown, clears the connection flags, blocks back until local
        // video appears and starts the token request.
        if(apikeyStr == null) {
            b_isShowPage = true;
            b_isSessionConnect = false;
            b_isPublishConnect = false;
            b_isSubscribeConnect = false;
            b_isPublishCrashProtection = true;
            b_isSubscribeCrashProtection = false;
            getToken(roomStr);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation changes the display metrics, so the stream views are resized: the publisher to
        // a quarter of each screen side and the subscriber to the full screen.
        if (b_isPublishConnect) mPublisher.getView().setLayoutParams(getStreamHalfLayoutParam());
        if (b_isSubscribeConnect) mSubscriber.getView().setLayoutParams(getStreamLayoutParam());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        b_isShowPage = false;

        // The session is left only when the activity is finishing; when merely backgrounded, the
        // call stays connected, and onPause and onResume forward to the session.
        if (isFinishing() && mSession != null) {
            mSession.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSession != null) {
            mSession.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSession != null) {
            mSession.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the token reply from reaching this destroyed activity.
        if(subscription != null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back disconnects and closes at once, without the local and remote video waits
        // that goBack applies to the on-screen back button.
        if(mSession != null) mSession.disconnect();
        super.onBackPressed();
    }

    /**
     * JsonParse calls this once the three credentials are set; the custom audio device is
     * installed before the session is built, and the outcome arrives in onConnected(Session) or
     * onError(Session, ...).
     */
    public void sessionConnect() {
        if (mSession == null) {
            AudioDeviceManager.setAudioDevice(new CustomAudioDevice(this));
            mSession = new Session.Builder(this, apikeyStr, sessionStr).build();
            mSession.setSessionListener(this);
            mSession.connect(tokenStr);
        }
    }

    /**
     * Runs on the subscriber's first frame: the remote view fills subscriberViewContainer, and the
     * viewFlipper1 layout flips from the waiting screen to the call.
     */
    public void subscriberDisplay() {
        subscriberViewContainer.addView(mSubscriber.getView(), getStreamLayoutParam());
        mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);

        RelativeLayout flipper = (RelativeLayout)findViewById(R.id.viewFlipper1);
        FlipAnimation1 flip = new FlipAnimation1(publisherViewContainer, subscriberViewContainer);
        // The flip turns one second after the first frame, without holding the main thread.
        flip.setStartOffset(1000);
        flip.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                backBtn.setVisibility(View.INVISIBLE);
                waitingLbl.setText(String.format("Connected to\r\n%s", nameStr));
                waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_green_light));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only when the flip ends does hang-up appear and the local preview return as a
                // quarter-size inset on top.
                hangupBtn.setVisibility(View.VISIBLE);
                publisherViewContainer.setVisibility(View.VISIBLE);
                publisherViewContainer.bringToFront();
                mPublisher.getView().setVisibility(View.VISIBLE);
                mPublisher.getView().setLayoutParams(getStreamHalfLayoutParam());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flipper.startAnimation(flip);

        // These flags change as soon as the animation is queued, not when it ends, so back is
        // allowed and rotation resizes the subscriber from this point.
        b_isSubscribeConnect = true;
        b_isSubscribeCrashProtection = false;
    }

    /**
     * Resets the screen to the waiting state after the remote stream drops or fails, also before
     * its first frame; the local publisher is kept and back is allowed again.
     */
    private void subscriberHide() {
        // The toast shows only if the remote video had reached the screen; a stream that fails
        // before its first frame resets quietly.
        if (b_isSubscribeConnect) CustomAlert.showToast(this, "Remote user has disconnected");

        if(mSubscriber != null){
            subscriberViewContainer.removeView(mSubscriber.getView());
        }
        mSubscriber = null;
        hangupBtn.setVisibility(View.INVISIBLE);
        mPublisher.getView().setVisibility(View.VISIBLE);
        publisherViewContainer.setVisibility(View.VISIBLE);
        waitingLbl.setVisibility(View.VISIBLE);
        waitingLbl.setText(String.format("Waiting for...\r\n%s", nameStr));
        waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
        backBtn.setVisibility(View.VISIBLE);
        b_isSubscribeConnect = false;
        b_isSubscribeCrashProtection = false;
    }

    /**
     * The result truncates toward zero: at density 2.75, 80 dp gives 220 px and 3 dp gives 8 px
     * from 8.25.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((double)density * (double)dp);
    }

    /**
     * The request is started first and the callback is then registered on the shared APIService. A
     * JSON reply goes to JsonParse; any error opens ErrorActivity with a fixed timeout message and
     * leaves this screen in the back stack.
     */
    private void getToken(final String sessionName) {
        subscription = APIService.getInstance().getToken(sessionName);
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(JsonObject jsonObject) {
                String jsonStr = jsonObject.toString();
                JsonParse(jsonStr);
            }

            @Override
            public void doError(Throwable ex) {
                Intent intent = new Intent(OpentokActivity.this, ErrorActivity.class);
                intent.putExtra("errorMsg", "A timeout error has occurred");
                startActivity(intent);
            }

            @Override
            public void doCompleted() {}
            @Override
            public void doNext(String responseStr) {}
            @Override
            public void doNext(JsonArray jsonArray) {}
        });
    }

    /**
     * Expects session_id, token and api_key as strings. If any is missing, the exception is only
     * printed and no session starts, so the screen stays waiting with back blocked. A null string
     * shows a toast and closes the screen instead.
     */
    private void JsonParse(String jsonStr) {
        if (jsonStr != null) {
            try {
                final JSONObject jsonObj = new JSONObject(jsonStr);

                sessionStr = jsonObj.getString("session_id");
                tokenStr = jsonObj.getString("token");
                apikeyStr = jsonObj.getString("api_key");

                sessionConnect();

            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            CustomAlert.showToast(this, "Cannot get token");
            finish();
        }
    }

    /**
     * Edits and returns the back button's own params object, centring it with an 80 dp bottom
     * margin; the change shows only once the params are applied to a view.
     */
    public RelativeLayout.LayoutParams getButtonLayoutParam(int screenMode) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.bottomMargin = dpToPx(80);

        return param;
    }

    /**
     * Like getButtonLayoutParam, but edits the status label's params, centring it with an 80 dp
     * top margin.
     */
    public RelativeLayout.LayoutParams getWaitingLabelLayoutParam(int screenMode) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) waitingLbl.getLayoutParams();
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.topMargin = dpToPx(80);
        return param;
    }

    /**
     * Sized to the current display in pixels, e.g. 1080 by 1920 on a portrait phone, and pinned to
     * the parent's left edge.
     */
    public RelativeLayout.LayoutParams getStreamLayoutParam() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        param.width = width;
        param.height = height;
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_TOP, 2);

        return param;
    }

    /**
     * Each side is a quarter of the display by integer division: 1080 by 1920 gives 270 by 480,
     * and after rotation 1920 by 1080 gives 480 by 270.
     */
    private RelativeLayout.LayoutParams getStreamHalfLayoutParam() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        param.width =  width / 4;
        param.height = height / 4;
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_TOP, 2);

        return param;
    }

    /**
     * Local video is checked first, so while both waits hold only the local message shows; the
     * screen closes only when neither holds.
     */
    public void goBack() {
        if (b_isPublishCrashProtection) {
            CustomAlert.showToast(this, "Please wait for local video");
        }
        else if (b_isSubscribeCrashProtection){
            CustomAlert.showToast(this, "Please wait for remote video");
        }
        else {
            finish();
        }
    }

    /**
     * finish() marks the activity as finishing, so the rate prompt follows straight away; it is
     * shown through MainActivity.instance rather than this closing activity.
     */
    public void hangup() {
        finish();
        if (isFinishing()) {
            AppRater.showRateDialog(MainActivity.instance, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the three buttons that registered this activity as their
        // click listener.
        if (v == hangupBtn) hangup();
        if (v == backBtn) goBack();
        if (v == togglepublicBtn) showTogglePublicView();
    }

    /**
     * Any state other than INVISIBLE, including GONE, counts as shown and is hidden.
     */
    private void showTogglePublicView() {
        if (mPublisher.getView().getVisibility() == View.INVISIBLE) {
            mPublisher.getView().setVisibility(View.VISIBLE);
        }
        else {
            mPublisher.getView().setVisibility(View.INVISIBLE);}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(PublisherKit publisher, OpentokError exception) {
        // A publisher failure ends the whole call: the session is left and the screen closes.
        Log.e(LOGTAG, "Publisher exception: " + exception.getMessage());
        b_isPublishConnect = false;
        CustomAlert.showToast(this, exception.getMessage());
        mSession.disconnect();
        finish();
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(LOGTAG, "The publisher started streaming.");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(LOGTAG, "The publisher stopped streaming.");
        b_isPublishConnect = false;
    }

    @Override
    public void onConnected(Session session) {
        Log.i(LOGTAG, "Connected to the session.");
        b_isSessionConnect = true;
        // The preview and the toggle button go into publisherViewContainer, the loading image and
        // spinner are hidden, the local-video wait on back is lifted, and the label switches to
        // waiting for the remote user before publishing starts.
        if (mPublisher == null) {
            mPublisher = new Publisher.Builder(this).build();

            mPublisher.setName(settingStr);
            mPublisher.setPublisherListener(this);
            mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);

            publisherViewContainer.addView(mPublisher.getView(), getStreamHalfLayoutParam());
            publisherViewContainer.addView(togglepublicBtn);
            // The toggle button's params exist only after addView, so they are fetched and edited
            // afterwards; the button is 20 dp square with a 3 px inset.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)togglepublicBtn.getLayoutParams();
            param.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            param.addRule(RelativeLayout.ALIGN_TOP, 1);
            param.height = (int) ImageUtility.convertDpToPixel(20, this);
            param.width = (int) ImageUtility.convertDpToPixel(20, this);
            param.rightMargin = 3;
            param.topMargin = 3;
            b_isPublishConnect = true;

            humanImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            b_isPublishCrashProtection = false;

            waitingLbl.setText(String.format("Waiting for...\r\n%s", nameStr));
            waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_orange_light));

            mSession.publish(mPublisher);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        Log.i(LOGTAG, "Disconnected to the session.");
        // Removes both stream views and drops every reference, so a later sessionConnect would
        // build a fresh session.
        if(mPublisher != null){
            publisherViewContainer.removeView(mPublisher.getView());
        }

        if(mSubscriber != null){
            subscriberViewContainer.removeView(mSubscriber.getView());
        }
        b_isSessionConnect = false;
        mPublisher = null;
        mSubscriber = null;
        mSession = null;
    }

    @Override
    public void onError(Session session, OpentokError exception) {
        // The session is not disconnected here; finish() leads to onStop, which disconnects any
        // session still held.
        Log.e(LOGTAG, "Session exception: " + exception.getMessage());
        b_isSessionConnect = false;
        CustomAlert.showToast(this, exception.getMessage());
        finish();
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(LOGTAG, "Dropped stream.");
        // Only a drop of the stream being watched resets the screen; drops of other streams are
        // ignored.
        if (mSubscriber != null && mSubscriber.getStream().getStreamId().equals(stream.getStreamId())) {
            subscriberHide();
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOGTAG, "Received stream.");
        // Only the first incoming stream is subscribed, and later ones are ignored while
        // mSubscriber is set; back stays blocked until its first frame, a drop or an error.
        if (mSubscriber == null) {
            b_isSubscribeCrashProtection = true;
            mSubscriber = new Subscriber.Builder(this, stream).build();
            mSubscriber.setSubscriberListener(this);

            mSubscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            mSession.subscribe(mSubscriber);
        }
    }

    @Override
    public void onConnected(SubscriberKit subscriber) {

        Log.i(LOGTAG, "First frame received");

        // Ignores callbacks from a subscriber that has since been cleared.
        if (mSubscriber == subscriber) {
            subscriberDisplay();
        }
    }

    @Override
    public void onError(SubscriberKit subscriber, OpentokError exception) {
        // A failed subscription is dropped like a dropped stream, so back works again.
        if (mSubscriber == subscriber) {
            CustomAlert.showToast(this, exception.getMessage());
            subscriberHide();
        }
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i(LOGTAG, "Subscriber Disconnected");
    }
}
