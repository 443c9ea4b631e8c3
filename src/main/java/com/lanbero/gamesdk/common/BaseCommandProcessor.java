/*
 * Base of the processors that GameSDK chains together. Each one receives commands through digest
 * and claims those it handles, while every processor hears the activity lifecycle, activity result
 * and back-key calls. Its state is the context given at construction, the activity bound between
 * bindActivity and unbindActivity, and the proxy set through setProxy for sending replies.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanbero.gamesdk.common.interf.BackPressedSink;
import com.lanbero.gamesdk.common.utils.log.Log;

/**
 * One link of GameSDK's chain. digest takes the commands that this processor handles and returns
 * false for the others; the lifecycle calls reach every processor.
 */
public abstract class BaseCommandProcessor {

    protected Context mContext;

    /**
     * Null before bindActivity and after unbindActivity, so subclasses must check it before use.
     */
    protected Activity mContainerAct;

    /**
     * Null until setProxy is called.
     */
    protected ICommandProxy mProxy;

    public BaseCommandProcessor(Context context) {
        mContext = context;
    }

    /**
     * handle tells whether this processor took the command; result is its answer.
     */
    public static class ProcessorResult {
        public boolean handle;

        public Object result;
    }

    public void register(GameSDKConfig config) {
        Log.d(getClass().getSimpleName(), "register");
    }

    public abstract boolean digest(Command cmd, ICommandProxy proxy);

    /**
     * Default answer for a synchronous query: handle false and result null, meaning the command
     * was not taken.
     */
    public ProcessorResult syncDigest(Command cmd) {
        return new ProcessorResult();
    }

    /**
     * Replies are ignored unless a subclass overrides this.
     */
    public boolean digestRespCmd(Command cmd, ICommandProxy proxy) {
        return false;
    }

    public void bindActivity(Activity activity) {
        mContainerAct = activity;
    }

    public void unbindActivity() {
        mContainerAct = null;
    }

    public void onActivityCreated(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityCreated");
    }

    public void onActivityDestroyed(Activity activity) {
        Log.d(getClass().getSimpleName(), "onActivityDestroyed");
    }

    public void onResume(Activity activity) {
        Log.d(getClass().getSimpleName(), "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(getClass().getSimpleName(), "onPause");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getSimpleName(), "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * A processor with nothing to close lets the back key through.
     */
    public void bindBackPressed(BackPressedSink sink) {
        // Answers synchronously, inside this call.
        sink.onCompleted(true);
    }

    public void setProxy(ICommandProxy proxy) {
        mProxy = proxy;
    }
}
