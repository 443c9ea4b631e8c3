package com.igexin.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the GeTui push client, which no registry serves: only what PushProcessor calls,
 * plus receive and click, the push service's side, which deliver a message or a click to the app.
 * setTag answers 0, or a code of the 20001-20009 range for a refused request.
 */
public class PushManager {

    /**
     * Where the push client delivers what the push service sends.
     */
    public interface PushReceiver {
        void onReceiveMessageData(String payload);

        void onNotificationMessageClicked(String title, String content);
    }

    private static final String TAG = "PushManager";
    private static final int MAX_TAGS = 200;
    private static final PushManager sInstance = new PushManager();

    private PushReceiver mReceiver;
    private boolean mInitialized;
    private String mAlias;

    public static PushManager getInstance() {
        return sInstance;
    }

    /**
     * GeTui's initialize takes only the context and hands messages to a registered intent service;
     * this stub delivers them to the receiver given here instead.
     */
    public void initialize(Context context, PushReceiver receiver) {
        mReceiver = receiver;
        mInitialized = true;
        Log.d(TAG, "initialize " + context.getPackageName());
    }

    public boolean bindAlias(Context context, String alias) {
        if (!mInitialized || TextUtils.isEmpty(alias)) {
            return false;
        }
        mAlias = alias;
        Log.d(TAG, "bindAlias " + alias);
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (!mInitialized || alias == null || !alias.equals(mAlias)) {
            return false;
        }
        mAlias = null;
        Log.d(TAG, "unBindAlias " + alias);
        return true;
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        if (tags == null || tags.length == 0) {
            return 20006;
        }
        if (tags.length > MAX_TAGS) {
            return 20001;
        }
        if (!mInitialized) {
            return 20004;
        }
        Log.d(TAG, "setTag " + tags.length + " sn=" + sn);
        return 0;
    }

    /**
     * The push service sends a pass-through message.
     */
    public void receive(String payload) {
        if (mInitialized && mReceiver != null) {
            mReceiver.onReceiveMessageData(payload);
        }
    }

    /**
     * The user clicks a notification of the push service.
     */
    public void click(String title, String content) {
        if (mInitialized && mReceiver != null) {
            mReceiver.onNotificationMessageClicked(title, content);
        }
    }
}
