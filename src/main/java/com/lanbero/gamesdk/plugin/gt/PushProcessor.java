/*
 * Connects the SDK to the push client. initPush registers this processor as the client's receiver.
 * After that, pass-through payloads go to the observer set by registerPenetratePush, and
 * notification clicks go to the listener set by setNotifyListener. It takes no commands through
 * digest. Alias binding is driven by EventBus events whose payload map carries the alias.
 * setPushTages maps the client's numeric answer to an SDK error code and reports it to the
 * callback at once.
 */
package com.lanbero.gamesdk.plugin.gt;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.ICallback;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IObserver;
import com.lanbero.gamesdk.common.PushEventListener;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.Map;

/**
 * Push through the GeTui client. GameSDK calls its methods directly; a login binds the user's
 * uniqueId as the alias (EVENT_BIND_PUSH_ALIAS), and EVENT_UNBIND_PUSH_ALIAS unbinds the alias named.
 */
public class PushProcessor extends BaseCommandProcessor implements EventBus.EventBusObserver<Map>,
        PushManager.PushReceiver {

    private static final String TAG = "PushProcessor";

    /**
     * The client's refusals 20001 to 20009, in order.
     */
    private static final int[] SET_TAG_ERRORS = {
            Consts.META_CODE_GT_SET_TAG_FAL1, Consts.META_CODE_GT_SET_TAG_FAL2, Consts.META_CODE_GT_SET_TAG_FAL3,
            Consts.META_CODE_GT_SET_TAG_FAL4, Consts.META_CODE_GT_SET_TAG_FAL5, Consts.META_CODE_GT_SET_TAG_FAL6,
            Consts.META_CODE_GT_SET_TAG_FAL7, Consts.META_CODE_GT_SET_TAG_FAL8, Consts.META_CODE_GT_SET_TAG_FAL9};

    private PushEventListener mNotifyListener;

    private IObserver<String> mPenetrateObserver;

    public PushProcessor(Context context) {
        super(context);
        // Registered at construction and never removed, so every instance built keeps receiving
        // both events.
        EventBus.getInstance().on("EVENT_BIND_PUSH_ALIAS", this);
        EventBus.getInstance().on("EVENT_UNBIND_PUSH_ALIAS", this);
    }

    @Override
    public boolean digest(Command cmd, ICommandProxy proxy) {
        return false;
    }

    public void setNotifyListener(PushEventListener listener) {
        mNotifyListener = listener;
    }

    public void initPush() {
        Log.d(TAG, "initPush");
        PushManager.getInstance().initialize(mContext, this);
    }

    public void registerPenetratePush(IObserver<String> observer) {
        mPenetrateObserver = observer;
    }

    public void unregisterPenetratePush() {
        mPenetrateObserver = null;
    }

    public void setPushTages(String[] tags, ICallback callback) {
        // A null tags array sends an empty tag list.
        Tag[] tagArr = new Tag[tags == null ? 0 : tags.length];
        for (int i = 0; i < tagArr.length; i++) {
            tagArr[i] = new Tag();
            tagArr[i].setName(tags[i]);
        }
        // The current time in milliseconds is passed as the call's string argument, so calls made
        // in different milliseconds differ.
        int code = PushManager.getInstance().setTag(mContext, tagArr, String.valueOf(System.currentTimeMillis()));
        Command cmd;
        if (code == 0) {
            cmd = CommandUtil.buildSuccess("setPushTag");
        } else {
            int index = code - 20001;
            // For example, 20003 gives index 2 and the third constant, while codes below 20001 or
            // above 20009 fall back to META_CODE_ERROR.
            int errCode = index >= 0 && index < SET_TAG_ERRORS.length ? SET_TAG_ERRORS[index] : Consts.META_CODE_ERROR;
            cmd = CommandUtil.buildError("setPushTag", errCode, "setTag failed: " + code);
        }
        // Reported synchronously with a null result; the command's meta carries the outcome.
        callback.onCompleted(null, cmd);
    }

    public boolean bindPushAlias(String alias) {
        return PushManager.getInstance().bindAlias(mContext, alias);
    }

    public boolean unbindPushAlias(String alias, boolean isSelf) {
        return PushManager.getInstance().unBindAlias(mContext, alias, isSelf);
    }

    @Override
    public void onEvent(EventBus.EventWrap<Map> wrap) {
        String alias = SafeMap.transformTo(wrap.payload, "alias", null, String.class);
        Log.d(TAG, wrap.event + " alias=" + alias);
        // Any event other than bind is treated as unbind, since only these two are registered, and
        // unbind passes isSelf true. A payload without a string alias passes null.
        if ("EVENT_BIND_PUSH_ALIAS".equals(wrap.event)) {
            bindPushAlias(alias);
        } else {
            unbindPushAlias(alias, true);
        }
    }

    @Override
    public void onReceiveMessageData(String payload) {
        if (mPenetrateObserver != null) {
            // Payloads that arrive while no observer is registered are dropped, not kept.
            mPenetrateObserver.update(payload);
        }
    }

    @Override
    public void onNotificationMessageClicked(String title, String content) {
        if (mNotifyListener != null) {
            // Clicks that arrive while no listener is set are ignored.
            mNotifyListener.onNotificationClicked(title, content);
        }
    }
}
