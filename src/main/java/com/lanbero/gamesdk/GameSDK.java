/*
 * Holds a single SDK instance that routes commands between the host app and a chain of command
 * processors. Preparing the instance builds the chain: two built-in processors first, then each
 * plugin from the class-name list that can be loaded by reflection. It also hooks the
 * application's activity callbacks. setConfig must come next, because that is where each processor
 * registers with the config. Incoming commands go to the processors in list order, and the first
 * that accepts one stops the search. Replies travel through an inner proxy that serialises
 * commands to JSON and hands them to the handler set by registerHandler.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.Global;
import com.lanbero.gamesdk.common.ICallback;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IObserver;
import com.lanbero.gamesdk.common.ISDK;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.PushEventListener;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.interf.BackPressedSink;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.plugin.gt.PushProcessor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class GameSDK implements ISDK {

  public static String SDKVERSION = "1.1.24";
  private static final String TAG = "GameSDK";
  /**
   * Shared by every initMdid call, and each call overwrites it; oaidCallback reads it when the id
   * supplier answers.
   */
  private static CompletionHandler completionHandler;
  private static Object sLocker = new Object();
  private static GameSDK sInstance;

  private GameSDKConfig mConfig;
  private GameSDKHandler mHandler;
  /**
   * Kept apart from mHandler: only this getter and setter touch it, while replies go through
   * mHandler.
   */
  private GameSDKHandler gameSDKHandler;
  private List<BaseCommandProcessor> mProcs;
  private ICommandProxy mProxy;
  private Context mContext;
  /**
   * Copies the three device ids into Miit's static fields and logs them. It then tells the handler
   * stored by initMdid that the lookup is done, passing two nulls.
   */
  private static IIdentifierListener oaidCallback = new IIdentifierListener() {
    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
      Miit.aaid = idSupplier.getAAID();
      Miit.oaid = idSupplier.getOAID();
      Miit.vaid = idSupplier.getVAID();
      Log.d(TAG, "OAID=" + Miit.oaid);
      Log.d(TAG, "VAID=" + Miit.vaid);
      Log.d(TAG, "AAID=" + Miit.aaid);
      if (completionHandler != null) {
        completionHandler.completed(null, null);
      }
    }
  };


  /**
   * Exceptions from the native init are printed and not rethrown; the callback is then called
   * with two nulls, as oaidCallback calls it, and Miit keeps the ids it had.
   */
  public static void initMdid(Context context, CompletionHandler callback) {
    // Stored before the native calls so the listener can reach it when the result arrives.
    completionHandler = callback;
    try {
      Log.d(TAG, "初始化OAID的so库");
      JLibrary.InitEntry(context);
      MdidSdkHelper.InitSdk(context, true, GameSDK.oaidCallback);
      Log.d(TAG, "miit 完成");
    } catch (Exception e) {
      e.printStackTrace();
      if (callback != null) {
        callback.completed(null, null);
      }
    }

  }

  /**
   * Double-checked lock: only the first call builds the instance. Later calls keep that instance
   * even when given another context.
   */
  public static void Prepare(Context ctx) {
    if (sInstance == null) {
      synchronized (sLocker) {
        if (sInstance == null) {
          sInstance = new GameSDK(ctx);
          Log.d(TAG, "GameSDK 初始化");
        }
      }
    }
  }

  /**
   * Null until Prepare has run.
   */
  public static GameSDK getInstance() {
    return sInstance;
  }


  public GameSDKHandler getGameSDKHandler() {
    return gameSDKHandler;
  }

  public void setGameSDKHandler(GameSDKHandler gameSDKHandler) {
    this.gameSDKHandler = gameSDKHandler;
  }

  @Override
  public GameSDKConfig config() {
    return mConfig;
  }

  /**
   * The one proxy handed to the plugins, and to every processor on each digest. A reply can only
   * go out after registerHandler has set mHandler.
   */
  private class CommandProxy implements ICommandProxy {
    @Override
    public void sendCommand(Command cmd) {
      // A command that Jackson cannot serialise is printed and dropped, so no reply is sent.
      try {
        ObjectMapper mapper = new ObjectMapper();
        String str = mapper.writeValueAsString(cmd);
        sendMsg(str);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    @Override
    public void sendMsg(String str) {
      Log.d("GameSDK", "Send message=" + str);
      mHandler.sendMsg(str);
    }
  }

  /**
   * Filled by addAdProcessor with the loaded plugins whose class name is one of the five ad
   * processors.
   */
  private Map<String, BaseCommandProcessor> adProcessors = new HashMap<>();

  public static final String USER_PROCESSOR = "com.lanbero.gamesdk.plugin.appsdk.UserProcessor";

  public static final String ORDER_PROCESSOR = "com.lanbero.gamesdk.plugin.appsdk.OrderProcessor";

  public static final String GDT_AD_PROCESSOR = "com.lanbero.gamesdk.plugin.gdt.GDTAdProcessor";

  public static final String MIMO_PROCESSOR = "com.lanbero.gamesdk.plugin.xiaomi.MimoProcessor";

  public static final String ALI_PROCESSOR = "com.lanbero.gamesdk.plugin.ali.AliProcessor";

  public static final String WECHAT_PROCESSOR = "com.lanbero.gamesdk.plugin.wechat.WeChatProcessor";

  public static final String WX_AD_PROCESSOR = "com.lanbero.gamesdk.plugin.tt.WxAdProcessor";

  public static final String TRACKER_PROCESSOR = "com.lanbero.gamesdk.plugin.tracker.TrackerProcessor";

  public static final String VIVO_PROCESSOR = "com.lanbero.gamesdk.plugin.vivo.VivoProcessor";

  public static final String PUSH_PROCESSOR = "com.lanbero.gamesdk.plugin.gt.PushProcessor";

  public static final String AD4399_PROCESSOR = "com.lanbero.gamesdk.plugin.a4399.Ad4399Processor";

  public static final String OPPO_PROCESSOR = "com.lanbero.gamesdk.plugin.oppo.OPPOProcessor";

  public static final String GOOGLE_PROCESSOR = "com.lanbero.gamesdk.plugin.google.GoogleProcessor";

  public static final String CROSS_PROCESSOR = "com.lanbero.gamesdk.plugin.cross.CrossProcessor";

  public static final String STANDINGS_PROCESSOR = "com.lanbero.gamesdk.plugin.standings.StandingsProcessor";

  public static final String RECORDLOGIN_PROCESSOR = "com.lanbero.gamesdk.plugin.recordlogin.RecordLoginProcessor";

  public static final String APPLOVIN_PROCESSOR = "com.lanbero.gamesdk.plugin.applovin.ApplovinProcessor";

  public static final String QQ_PROCESSOR = "com.lanbero.gamesdk.plugin.qq.QQProcessor";

  public static final String UMENG_PROCESSOR = "com.lanbero.gamesdk.plugin.umeng.UMengProcessor";

  public static final String HTLOG_PROCESSOR = "com.lanbero.gamesdk.plugin.htlog.HTLogProcessor";

  public static final String TONGDUN_PROCESSOR = "com.lanbero.gamesdk.plugin.tongdun.TongDunProcessor";

  public static final String VOICE_PROCESSOR = "com.lanbero.gamesdk.plugin.pcm.VoiceProcessor";

  public static final String ONEKEY_PROCESSOR = "com.lanbero.gamesdk.plugin.onekey.OneKeyProcessor";


  /**
   * This order is the dispatch order after the two built-in processors, so an earlier plugin that
   * accepts an action hides any later one.
   */
  private static String[] PLUGINS = new String[]{
      USER_PROCESSOR, ORDER_PROCESSOR, GDT_AD_PROCESSOR, MIMO_PROCESSOR,
      ALI_PROCESSOR, WECHAT_PROCESSOR, WX_AD_PROCESSOR, TRACKER_PROCESSOR,
      VIVO_PROCESSOR, PUSH_PROCESSOR, AD4399_PROCESSOR, OPPO_PROCESSOR,
      GOOGLE_PROCESSOR, CROSS_PROCESSOR, STANDINGS_PROCESSOR, RECORDLOGIN_PROCESSOR,
      APPLOVIN_PROCESSOR,QQ_PROCESSOR,UMENG_PROCESSOR,HTLOG_PROCESSOR,TONGDUN_PROCESSOR,
      VOICE_PROCESSOR,ONEKEY_PROCESSOR
  };

  private GameSDK(Context ctx) {
    DeviceUtils.saveInstallTimeStamp(ctx);
    Application app = (Application) ctx.getApplicationContext();
    if (app == null) {
      app = (Application) ctx.getApplicationContext();
    }

    mProcs = new ArrayList<>();
    mProxy = new CommandProxy();
    mContext = ctx;
    mConfig = new GameSDKConfig();
    mConfig.sdkVersion = SDKVERSION;
    Log.d(TAG, "GameSDK.VERSION" + SDKVERSION);
    Global.getInstance().setSDK(this);

    // The built-in processors go first and get no setProxy call; they receive the proxy through
    // digest instead.
    mProcs.add(new SDKProcessor(ctx));
    mProcs.add(new LoadingProcessor(ctx));
    // A name whose class is absent or fails to construct gives null from createPlugin and is
    // skipped, so any subset of these plugins can be present.
    for (String name : PLUGINS) {
      BaseCommandProcessor plugin = createPlugin(mContext, name);
      if (plugin == null) {
        Log.d(TAG, "pluginName = " + name);
      } else {
        Log.d(TAG, "plugin Null = " + name);
      }
      if (plugin != null) {
        Log.d(TAG, "Add proc" + name);
        plugin.setProxy(mProxy);
        mProcs.add(plugin);
        Log.d(TAG, "mProcsLength=" + mProcs.size());
        addAdProcessor(name, plugin);
      }

    }

    // Only creation and destruction are forwarded to the processors here. Resume and pause reach
    // them only through onResumeActivity and onPauseActivity.
    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d(TAG, "onActivityCreated activity=" + activity);
        GameSDK.getInstance().onActivityCreated(activity);
      }

      @Override
      public void onActivityStarted(Activity activity) {

      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        GameSDK.getInstance().onActivityDestroyed(activity);
      }
    });
  }

  /**
   * Goes through the synchronous path to whichever processor handles umeng-init, and returns true
   * whether or not any processor did.
   */
  public boolean initUMeng(String umengAppid, String umengChannel) {
    Map<String, String> data = new HashMap<>();
    data.put("appId", umengAppid);
    data.put("umengChannel", umengChannel);
    onSyncMessage("umeng-init", data);
    return true;
  }

  //厂商点击通知推送回调
  public void addPushCallback(PushEventListener listener) {
    // If no PushProcessor was loaded, the lookup gives null, the call throws, and the catch only
    // prints it. The push methods below behave the same way and then return false.
    try {
      PushProcessor pb = findProcessorByClassType(PushProcessor.class);
      pb.setNotifyListener(listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //初始化推送
  public boolean initPush() {
    try {
      PushProcessor pb = findProcessorByClassType(PushProcessor.class);
      pb.initPush();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  //透传消息回调
  public boolean registerPenetratePush(IObserver<String> ob) {
    try {
      PushProcessor pb = findProcessorByClassType(PushProcessor.class);
      pb.registerPenetratePush(ob);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  //取消透传消息回调
  public boolean unregisterPenetratePush() {
    try {
      PushProcessor pb = findProcessorByClassType(PushProcessor.class);
      pb.unregisterPenetratePush();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  //推送标签绑定
  public void setPushTags(final String[] tags, final ICallback callback) {
    try {
      PushProcessor pro = findProcessorByClassType(PushProcessor.class);
      pro.setPushTages(tags, callback);
    } catch (Exception e) {
      e.printStackTrace();
      // The error reply uses META_CODE_ACTION_UNDEFINED so the caller learns that the push module
      // is absent.
      callback.onCompleted(null, CommandUtil.buildError("setPushTag", Consts.META_CODE_ACTION_UNDEFINED, "模块未加载"));
    }
  }

  //绑定推送别名
  public boolean bindPushAlias(final String alias) {
    try {
      PushProcessor pro = findProcessorByClassType(PushProcessor.class);
      return pro.bindPushAlias(alias);
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG, "[AppSDk]:push 模块未加载");
    }
    return false;
  }

  //解绑定推送别名
  public boolean unbindPushAlias(final String alias) {
    try {
      PushProcessor pro = findProcessorByClassType(PushProcessor.class);
      return pro.unbindPushAlias(alias, true);
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG, "[AppSDk]:push 模块未加载");
    }
    return false;
  }

  /**
   * Returns the same object as config().
   */
  public GameSDKConfig gameConfig() {
    return mConfig;
  }

  public void registerHandler(GameSDKHandler handler) {
    mHandler = handler;
  }

  /**
   * Every processor gets the same activity, in list order; LoadingProcessor needs it before it can
   * show its overlay.
   */
  public void bindActivity(Activity act) {
    for (BaseCommandProcessor proc : mProcs) {
      proc.bindActivity(act);
    }
  }

  public void unbindActivity() {
    for (BaseCommandProcessor proc : mProcs) {
      proc.unbindActivity();
    }
  }

  public void onActivityCreated(Activity activity) {
    for (BaseCommandProcessor proc : mProcs) {
      proc.onActivityCreated(activity);
    }
  }

  public void onActivityDestroyed(Activity activity) {
    for (BaseCommandProcessor proc : mProcs) {
      proc.onActivityDestroyed(activity);
    }
  }

  public void onResumeActivity(Activity activity) {
    for (BaseCommandProcessor proc : mProcs) {
      proc.onResume(activity);
    }
  }

  public void onPauseActivity(Activity activity) {
    for (BaseCommandProcessor proc : mProcs) {
      proc.onPause(activity);
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (BaseCommandProcessor proc : mProcs) {
      proc.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void onBackPressed(final BackPressedSink sink) {
    Log.d(TAG, "onBackPressed");
    List<BaseCommandProcessor> processors = mProcs;
    // Every processor gets this same combined sink. The first false answer is passed on once, and
    // every answer after it is ignored. True is passed on only when the yes count reaches the
    // processor count. Example: with 3 processors, yes, yes, yes gives true on the third answer;
    // yes then no gives false at once, and a later yes does nothing.
    BackPressedSink combinedSink = new BackPressedSink() {
      private int yesCount = 0;
      private boolean hasFired = false;

      public void onCompleted(boolean yesOrNo) {
        if (!hasFired) {
          if (!yesOrNo) {
            hasFired = true;
            sink.onCompleted(false);
          } else {
            yesCount++;
            if (yesCount >= processors.size()) {
              sink.onCompleted(true);
            }
          }
        }
      }
    };
    for (BaseCommandProcessor proc : processors) {
      proc.bindBackPressed(combinedSink);
    }
  }


  @Override
  public void onRespMessage(Command cmd) {
    dispatchRespCommand(cmd);
  }

  /**
   * Only processors that implement IDeviceHandler take part; the others are skipped.
   */
  public void tryWriteSdcard() {
    for (BaseCommandProcessor proc : mProcs) {
      if (proc instanceof IDeviceHandler) {
        ((IDeviceHandler) proc).tryWriteDevice();
      }
    }
  }

  /**
   * JSON that does not parse into a Command is printed and dropped, so the sender gets no error
   * reply.
   */
  public void onMessage(String json) {
    Log.d("TAG", "onMessage(String)调用");
    try {
      ObjectMapper mapper = new ObjectMapper();
      Command cmd = mapper.readValue(json, Command.class);
      dispatchCommand(cmd);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onMessage(String action, Map data) {
    Log.d("TAG", "onMessage调用");
    Command cmd = CommandUtil.build(action, data);
    dispatchCommand(cmd);
  }

  /**
   * Asks the processors in list order and returns the result of the first answer marked handled. A
   * null return means no processor handled it, or the one that did returned null.
   */
  public Object onSyncMessage(String action, Map data) {
    Log.d("TAG", "onSyncMessage调用");
    Command cmd = CommandUtil.build(action, data);
    for (BaseCommandProcessor proc : mProcs) {
      BaseCommandProcessor.ProcessorResult result = proc.syncDigest(cmd);
      if (result != null && result.handle) {
        return result.result;
      }
    }
    return null;
  }

  /**
   * Each processor registers with this config at the end, so this must run before commands arrive.
   * The version is always replaced by SDKVERSION. A non-positive ad wait time or request timeout
   * becomes 10000: 0 gives 10000, while 5000 stays 5000.
   */
  public void setConfig(GameSDKConfig config) {
    this.mConfig = config;
    mConfig.sdkVersion = SDKVERSION;
    // storageHelper exists only from this point, so clearUserData relies on setConfig having run
    // first.
    storageHelper = new StorageHelper(mConfig, mContext);
    //模块要用到config,所以传进来才能往下走注册模块流程
    mConfig.VideoAdMaxWaitTime = config.VideoAdMaxWaitTime > 0 ? config.VideoAdMaxWaitTime : 10000;
    mConfig.RequestTimeout = config.RequestTimeout > 0 ? config.RequestTimeout : 10000;
    for (BaseCommandProcessor proc : mProcs) {
      Log.d("TAG", "模块注册 : " + proc.getClass().getName());
      proc.register(mConfig);
    }
  }

  StorageHelper storageHelper;

  /**
   * The first processor whose digest returns true ends the search. If none accepts the command,
   * the error reply carries its action name.
   */
  private void dispatchCommand(Command cmd) {
    boolean handled = false;
    for (BaseCommandProcessor proc : mProcs) {
      if (proc.digest(cmd, mProxy)) {
        handled = true;
        break;
      }
    }
    if (!handled) {
      mProxy.sendCommand(CommandUtil.buildError(cmd.action, Consts.META_CODE_ACTION_UNDEFINED, "方法未定义"));
    }
  }

  /**
   * Only the five ad plugin names map to an index; any other name leaves -1 and is not stored.
   */
  private void addAdProcessor(String proc, BaseCommandProcessor processor) {
    int index = -1;
    switch (proc) {
      case WX_AD_PROCESSOR: {
        index = 0;
        break;
      }
      case GDT_AD_PROCESSOR: {
        index = 1;
        break;
      }
      case MIMO_PROCESSOR: {
        index = 2;
        break;
      }
      case GOOGLE_PROCESSOR: {
        index = 3;
        break;
      }
      case APPLOVIN_PROCESSOR: {
        index = 4;
        break;
      }
    }
    if (index == 0 || index == 1 || index == 2 || index == 3 || index == 4) {
      adProcessors.put(proc, processor);
    }
  }

  /**
   * Follows the same first-wins rule as dispatchCommand, but asks each processor's response
   * handler.
   */
  private void dispatchRespCommand(Command cmd) {
    boolean handled = false;
    for (BaseCommandProcessor proc : mProcs) {
      if (proc.digestRespCmd(cmd, mProxy)) {
        handled = true;
        break;
      }
    }
    if (!handled) {
      mProxy.sendCommand(CommandUtil.buildError(cmd.action, Consts.META_CODE_ACTION_UNDEFINED, "方法未定义"));
    }
  }

  /**
   * Loads the class by name and calls its public constructor that takes a Context. Catching
   * Throwable also covers missing classes, linkage errors and a class that is not a
   * BaseCommandProcessor, and each of these gives null.
   */
  @SuppressWarnings("unchecked")
  private BaseCommandProcessor createPlugin(Context ctx, String className) {

    try {
      Class<?> clazz = Class.forName(className);
      Class[] constructArgs = {Context.class};
      Constructor constructor = clazz.getConstructor(constructArgs);
      Log.d("Plugin", "加载插件:" + className);
      return (BaseCommandProcessor) constructor.newInstance(ctx);
    } catch (Throwable e) {
      Log.d("Plugin", className + " 不存在");
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Compares exact classes with equals, so a subclass of the requested type is not found; returns
   * null when nothing matches.
   */
  private <T extends BaseCommandProcessor> T findProcessorByClassType(Class<T> clazz) {
    for (BaseCommandProcessor proc : mProcs) {
      if (proc.getClass().equals(clazz)) {
        return (T) proc;
      }
    }
    return null;
  }

  /**
   * Clears the device id and both stored entries, user info and token; the storage calls need the
   * storageHelper that setConfig creates.
   */
  public void clearUserData() {
    DeviceUtils.clearDeviceID(mContext);
    clearUserInfo();
    clearTokenFromStorage();
  }

  private void clearUserInfo() {
    storageHelper.clearStorage("__app_sdk_UserInfo", mContext);
  }

  private void clearTokenFromStorage() {
    storageHelper.clearStorage("__app_sdk_TokenInfo", mContext);
  }
}
