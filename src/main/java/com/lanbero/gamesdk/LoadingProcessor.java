/*
 * Shows a dimmed full-window overlay with a spinning progress bar on show_loading and removes it
 * on hide_loading, answering each with a success reply. The replies go through the proxy from the
 * latest digest call. The overlay is built on the activity given by bindActivity, so one must be
 * bound before show_loading.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.log.Log;

public class LoadingProcessor extends BaseCommandProcessor {
  private static final String TAG = "LoadingProcessor";
  /**
   * Set on each digest call; sendCommand needs at least one digest to have run first.
   */
  private ICommandProxy mProxy;

  public LoadingProcessor(Context ctx) {
    super(ctx);
    Log.d(TAG, "LoadingProcessor");
  }

  /**
   * The overlay now on screen, or null when none is.
   */
  private View mShadeView;

  @Override
  public boolean digest(final Command cmd, final ICommandProxy proxy) {
    Log.d(TAG, "digest Command:" + cmd.action);
    mProxy = proxy;
    // Any other action returns false, so GameSDK goes on to the next processor.
    switch (cmd.action) {
      case "show_loading": {
        return handleShowLoading();
      }
      case "hide_loading": {
        return handleHideLoading();
      }
    }
    return false;
  }

  @Override
  public void bindActivity(Activity ctnAct) {
    this.mContainerAct = ctnAct;
    Log.d(TAG, "bindActivity");
  }

  @Override
  public void unbindActivity() {
    mContainerAct = null;
    Log.d(TAG, "unbindActivity");
  }

  @Override
  public boolean digestRespCmd(Command cmd, ICommandProxy proxy) {
    Log.d(TAG, "digestRespCmd command:" + cmd.action);
    return false;
  }

  private boolean handleShowLoading() {
    Log.d(TAG, "handleShowLoading");
    // A second show replaces the overlay already shown, so that one hide leaves none.
    if (mShadeView != null) {
      ((ViewGroup) mShadeView.getParent()).removeView(mShadeView);
    }

    // Needs a bound activity, since every view here is built on the inherited mContainerAct.
    FrameLayout layout = new FrameLayout(mContainerAct);
    // Consuming every touch keeps input from reaching the views beneath while the overlay shows.
    layout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    ProgressBar bar = new ProgressBar(mContainerAct);
    bar.setIndeterminate(true);
    FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    barParams.gravity = Gravity.CENTER;
    layout.addView(bar, barParams);

    // Added to the decor view at match-parent size so the overlay covers the whole window. Its
    // black background has alpha 200 of 255, roughly 78% opaque.
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
    ((ViewGroup) mContainerAct.getWindow().getDecorView()).addView(layout, lp);

    mShadeView = layout;
    sendCommand("show_loading", null);
    return true;
  }

  private boolean handleHideLoading() {
    Log.d(TAG, "handleHideLoading");
    // Hiding when nothing is shown still sends a success reply.
    // Removed from the window that holds it, which stays known when the activity is unbound.
    if (mShadeView != null) {
      ((ViewGroup) mShadeView.getParent()).removeView(mShadeView);
      mShadeView = null;
    }
    sendCommand("hide_loading", null);
    return true;
  }

  /**
   * A null error builds a success reply, and any other value builds an error with META_CODE_ERROR;
   * both callers pass null.
   */
  private void sendCommand(String name, String error) {
    Log.d(TAG, "sendCommand:" + name);
    Command cmd;
    if (error == null) {
      cmd = CommandUtil.buildSuccess(name);
    } else {
      cmd = CommandUtil.buildError(name, Consts.META_CODE_ERROR, error);
    }
    mProxy.sendCommand(cmd);
  }

}
