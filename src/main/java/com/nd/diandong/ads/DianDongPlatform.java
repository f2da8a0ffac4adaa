/*
 * Places ad areas on an Activity's window and fills them with ads shown in web views, all through
 * one shared static instance. initAd stores the context and activity, starts MainModule and loads
 * its size catalog, which maps a size number to a "width,height" string. addAd sizes an AdView
 * from a size code, attaches it to the window's decor view and records it in maps keyed by ad id.
 * openAdView makes that view visible and enters it in adViews, and closeAdView hides it again.
 * requestAdvById works only on ids in adViews: it picks a size number, asks MainModule for an ad,
 * loads the ad into a new or reused web view and reports to the AdListener. While no ad comes
 * back, it retries every second on the main thread.
 */
package com.nd.diandong.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nd.diandong.mainmodule.AdvObject;
import com.nd.diandong.mainmodule.LogUtil;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.RegisterModuleInstance;
import com.nd.diandong.mainmodule.RequestModuleInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 点动广告平台入口，负责广告区域的添加、打开、关闭和请求。
 */
public class DianDongPlatform implements Handler.Callback {

  /**
   * Window owner for addAd; set by either initAd, but stays null when only a non-Activity context
   * was given, in which case addAd logs and returns without adding anything.
   */
  protected Activity mActivity;

  /**
   * The one shared platform; every static method reads and writes this object's maps, so there is
   * a single set of areas per process.
   */
  static final DianDongPlatform instance = new DianDongPlatform();

  /**
   * Used for the display density in changeDipToPx and to construct every AdvWebView, so an initAd
   * call must come before either.
   */
  protected Context context;

  /**
   * 广告位置：顶部居中，填充。
   */
  public static final int Top_Banner = 49;

  /**
   * 广告位置：顶部左侧。
   */
  public static final int Top_Left = 51;

  /**
   * 广告位置：顶部右侧。
   */
  public static final int Top_Right = 53;

  /**
   * 广告位置：居中。
   */
  public static final int Middle_Banner = 17;

  /**
   * 广告位置：底部居中，填充。
   */
  public static final int Bottom_Banner = 81;

  /**
   * 广告位置：底部左侧。
   */
  public static final int Bottom_Left = 83;

  /**
   * 广告位置：底部右侧。
   */
  public static final int Bottom_Right = 85;

  /**
   * 消息类型：重新请求广告。
   */
  private final static int AD_REQUEST_STATE = 1;

  /**
   * 广告尺寸:宽填充。
   */
  public static final int AD_FILL_PARENT = 1000;

  /**
   * 广告尺寸:480*800。
   */
  public static final int AD_SIZE_480_800 = 1301;

  /**
   * 广告尺寸:800*480。
   */
  public static final int AD_SIZE_800_480 = 1302;

  /**
   * 广告尺寸:240*38。
   */
  public static final int AD_SIZE_240_38 = 1101;

  /**
   * 广告尺寸:240*320。
   */
  public static final int AD_SIZE_240_320 = 1201;

  /**
   * 广告尺寸:320*240。
   */
  public static final int AD_SIZE_320_240 = 1202;

  /**
   * 广告尺寸:320*50。
   */
  public static final int AD_SIZE_320_50 = 2101;

  /**
   * 广告尺寸:480*320。
   */
  public static final int AD_SIZE_480_320 = 2102;

  /**
   * 广告尺寸:320*480。
   */
  public static final int AD_SIZE_320_480 = 2103;

  /**
   * 广告尺寸:1024*768。
   */
  public static final int AD_SIZE_1024_768 = 2302;

  /**
   * 广告尺寸:768*1024。
   */
  public static final int AD_SIZE_768_1024 = 2303;

  /**
   * 广告尺寸:468*60
   */
  public static final int AD_SIZE_468_60 = 8102;

  /**
   * Size catalog from MainModule.getSizeNO(): keys are read as Integer size numbers, values as
   * "width,height" strings split on the comma; it may still be null after initAd, so several
   * methods fetch it again when they find it null.
   */
  private static HashMap sizeNoMap;

  /**
   * layoutParamsMap, adViewMap and activityMap are filled together by addAd under the same ad id
   * and are read back by openAdView and closeAdView; activityMap keeps the Activity each area was
   * added to, even if mActivity changes later.
   */
  private HashMap layoutParamsMap;
  private HashMap adViewMap;// 存储全部adview,adviewid
  private HashMap activityMap;
  /**
   * Per ad id, the web views created for that area, keyed by each view's hashCode();
   * requestAdvById scans it to reuse hidden views, and initAd clears it.
   */
  private HashMap<Integer, HashMap<Integer, AdvWebView>> webViewMap;
  private AdListener adListener;

  /**
   * Opened areas by ad id; only openAdView and requestAdvById put entries here, so an area that
   * was added but never opened is skipped by requestAdvById and by the open-all and close-all
   * loops.
   */
  final SparseArray adViews = new SparseArray();

  private static PermissionJudge permissionJudge = new PermissionJudge();

  /**
   * All maps start empty; areas appear only through addAd.
   */
  public DianDongPlatform() {
    layoutParamsMap = new HashMap();
    adViewMap = new HashMap();
    activityMap = new HashMap();
    webViewMap = new HashMap<Integer, HashMap<Integer, AdvWebView>>();
  }

  /**
   * 通过应用当前activity，并且根据账户获得信息
   * 
   * @param activity
   *          当前窗体
   * @param id
   *          账户ID
   */
  public static void initAd(Activity activity, String id) {
    //清空webview状态
    instance.webViewMap.clear();
    instance.mActivity = activity;
    instance.context = activity;
    // initPermission hands instance.context to permissionJudge, so the context has to be assigned
    // before this call.
    initPermission();
    // MainModule is given the application context and account id before start(), and the catalog
    // is read only after start(); it can still come back null here.
    MainModule.getInstance().initValue(activity.getApplicationContext(), id);
    MainModule.getInstance().start();
    sizeNoMap = MainModule.getInstance().getSizeNO();
  }

  /**
   * 应用全局context，并且根据账户获得信息
   * 
   * @param context
   *          环境变量
   * @param id
   *          账户ID
   */
  public static void initAd(Context context, String id) {
    // Unlike the Activity overload, this one can leave mActivity unchanged: a plain Context keeps
    // whatever Activity an earlier call set, or null on the first call.
    instance.context = context;
    // addAd places its areas on this activity's window.
    if (context instanceof Activity) {
      instance.mActivity = (Activity) context;
    }
    instance.webViewMap.clear();
    initPermission();
    MainModule.getInstance().initValue(context, id);
    MainModule.getInstance().start();
    sizeNoMap = MainModule.getInstance().getSizeNO();
  }

  /**
   * Shared by both initAd overloads; depends on instance.context already being set.
   */
  private static void initPermission() {
      permissionJudge.setContext(instance.context);
      permissionJudge.openSwitchFlag();
  }

  /**
   * 设置接受广告回调。
   * 
   * @param listener
   */
  public static void setAdListener(AdListener listener) {
    // Replaces any earlier listener; null stops the success and failure callbacks in
    // requestAdvById.
    instance.adListener = listener;
  }

  /**
   * 添加广告展示区域。需要在添加完广告后，通过ID进行打开或者关闭的操作。
   * 
   * @param AdId
   *          广告ID
   * @param adSizeCode
   *          广告尺寸编号
   * @param gravity
   *          广告展示位置
   * @param LeftMargins
   *          定位距左（右）边框位置
   * @param topMargins
   *          定位距上（下）边框位置
   */
  public static void addAd(final int AdId, int adSizeCode, int gravity,
      int LeftMargins, int topMargins) {
    // addAd needs a window to attach to, so without an Activity from initAd nothing is created or
    // recorded.
    if (instance.mActivity == null) {
      LogUtil.w("DianDongPlatform", "addAd needs initAd with an Activity, id:" + AdId);
      return;
    }
    int topMarginAbsValue = 0;

    // Above 320 px of display width the fixed sizes are treated as dp and scaled with
    // changeDipToPx; at 320 px or less they are used as raw pixels. For example, at density 2.0 on
    // a 720 px wide display, AD_SIZE_320_50 becomes 640 × 100 px.
    boolean wideScreen = false;
    if (instance.mActivity
        .getWindowManager().getDefaultDisplay().getWidth() > 320) {
      wideScreen = true;
    }

    WindowManager.LayoutParams attr = instance.mActivity.getWindow()
        .getAttributes();

    if (attr.flags == 66816) {
      topMarginAbsValue += 25;
    }

    if (attr.getTitle() != null) {// Title Bar--25
      topMarginAbsValue += 25;
    }

    FrameLayout.LayoutParams layoutParams = null;
    // The size number stored on the AdView equals the size code, except for AD_FILL_PARENT, which
    // swaps in a catalog lookup.
    int sizeNo = adSizeCode;
    switch (adSizeCode) {
    case AD_FILL_PARENT:// 1000
      // Full display width in pixels; the height is left to the content, and findSizeNo picks the
      // closest catalog width that fits, giving 0 when no catalog is available.
      int adWidth = instance.mActivity
          .getWindowManager().getDefaultDisplay()
          .getWidth();
        sizeNo = findSizeNo(adWidth);
      // 填充屏幕的宽度，高度自适应。
      layoutParams = new FrameLayout.LayoutParams(adWidth,
          FrameLayout.LayoutParams.WRAP_CONTENT);
      break;
    case AD_SIZE_480_800:// 1301
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(480), changeDipToPx(800));
      } else {
        layoutParams = new FrameLayout.LayoutParams(480, 800);
      }

      break;
    case AD_SIZE_800_480:// 1302
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(800), changeDipToPx(480));
      } else {
        layoutParams = new FrameLayout.LayoutParams(800, 480);
      }

      break;
    case AD_SIZE_240_38:// 1101

      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(240), changeDipToPx(38));
      } else {
        layoutParams = new FrameLayout.LayoutParams(240, 38);
      }

      break;
    case AD_SIZE_240_320:// 1201
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(240), changeDipToPx(320));
      } else {
        layoutParams = new FrameLayout.LayoutParams(240, 320);
      }
      break;
    case AD_SIZE_320_240:// 1202
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(320), changeDipToPx(240));
      } else {
        layoutParams = new FrameLayout.LayoutParams(320, 240);
      }

      break;
    case AD_SIZE_320_50:// 2101
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(320), changeDipToPx(50));
      } else {
        layoutParams = new FrameLayout.LayoutParams(320, 50);
      }

      break;
    case AD_SIZE_480_320:// 2102
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(480), changeDipToPx(320));
      } else {
        layoutParams = new FrameLayout.LayoutParams(480, 320);
      }

      break;
    case AD_SIZE_320_480:// 2103
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(320), changeDipToPx(480));
      } else {
        layoutParams = new FrameLayout.LayoutParams(320, 480);
      }

      break;
    case AD_SIZE_1024_768:// 2302
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(1024), changeDipToPx(768));
      } else {
        layoutParams = new FrameLayout.LayoutParams(1024, 768);
      }

      break;
    case AD_SIZE_768_1024:// 2303
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(768), changeDipToPx(1024));
      } else {
        layoutParams = new FrameLayout.LayoutParams(768, 1024);
      }

      break;
    case AD_SIZE_468_60:
      if (wideScreen) {// 宽屏
        layoutParams = new FrameLayout.LayoutParams(changeDipToPx(468), changeDipToPx(60));
      } else {
        layoutParams = new FrameLayout.LayoutParams(468, 60);
      }

      break;
    default:
      // Any other code is looked up as a key of the size catalog, and the catalog dimensions are
      // used as raw pixels with no dp scaling.
      LogUtil.d("DianDongPlatform", "===add ad size(width):" + adSizeCode);
      // Fetches the catalog again in case initAd ran before MainModule had one ready.
      if (sizeNoMap == null) {
        sizeNoMap = MainModule.getInstance().getSizeNO();
      }
      if (sizeNoMap != null) {
        // A code missing from the catalog leaves layoutParams null, so the area is not attached or
        // recorded. An entry "320,50" gives a 320 × 50 px area.
        if (sizeNoMap.get(adSizeCode) != null) {
          String[] pairs = ((String) sizeNoMap.get(adSizeCode)).split(",");
          int adWid = Integer.parseInt(pairs[0]);
          int adHei = Integer.parseInt(pairs[1]);
          LogUtil.d("DianDongPlatform", "==get sizeno:width:" + adWid
              + ",height:" + adHei);
          layoutParams = new FrameLayout.LayoutParams(adWid, adHei);
        }
      } else {
        sizeNoMap = MainModule.getInstance().getSizeNO();
        if (sizeNoMap == null) {
          LogUtil.d("DianDongPlatform", " get sizeno is null ....233");
          break;
        } else {
          String[] pairs = ((String) sizeNoMap.get(adSizeCode)).split(",");
          int adWid = Integer.parseInt(pairs[0]);
          int adHei = Integer.parseInt(pairs[1]);
          LogUtil.d("DianDongPlatform", "==get sizeno:width:" + adWid
              + ",height:" + adHei);
          layoutParams = new FrameLayout.LayoutParams(adWid, adHei);
        }
      }
      break;

    }
    // The view is created in every case but is kept only when a size was resolved above.
    final AdView adView = new AdView(instance.mActivity, AdId);
    if (layoutParams != null) {
      // The position constants are passed unchanged as Android gravity flags, for example 49 = TOP
      // (48) | CENTER_HORIZONTAL (1).
      layoutParams.gravity = gravity;
      adView.setSizeNo(sizeNo);

      // The two margin arguments are distances from the anchored edges: for right-anchored
      // positions LeftMargins becomes the right margin, and for bottom positions topMargins
      // becomes the bottom margin. Top_Banner uses only the top margin, and the bottom and middle
      // banners ignore both.
      switch (gravity) {
      case Top_Banner:
        layoutParams.topMargin = topMargins;
        break;
      case Top_Left:
        layoutParams.leftMargin = LeftMargins;
        layoutParams.topMargin = topMargins;
        break;
      case Top_Right:
        layoutParams.rightMargin = LeftMargins;
        layoutParams.topMargin = topMargins;
        break;
      case Bottom_Left:
        layoutParams.leftMargin = LeftMargins;
        layoutParams.bottomMargin = topMargins;
        break;
      case Bottom_Right:
        layoutParams.rightMargin = LeftMargins;
        layoutParams.bottomMargin = topMargins;
        break;
      case Bottom_Banner:
        break;
      case Middle_Banner:
        break;
      default:
        break;
      }

      // The area is layered over the Activity's content by adding it straight to the decor view,
      // which the code casts to FrameLayout.
      FrameLayout rootView = (FrameLayout) instance.mActivity
          .getWindow().getDecorView();
      // Adding the same id again replaces these entries, so open and close reach only the newest
      // view, while an earlier view already attached stays in the decor view.
      instance.adViewMap.put(AdId, adView);
      instance.layoutParamsMap.put(AdId, layoutParams);
      instance.activityMap.put(AdId, instance.mActivity);
      rootView.addView(adView, layoutParams);

    }
  }

  /**
   * 将dp值转换为px值。
   * 
   * @param dipValue
   * @return
   */
  public static int changeDipToPx(float dipValue) {
    float densityScale = instance.context.getResources()
        .getDisplayMetrics().density;
    // Rounds to the nearest pixel by adding 0.5 before truncating: density 2.75 and 38 dp give
    // 104.5 + 0.5 = 105.
    return (int) ((double) densityScale * dipValue + 0.5);
  }

  protected Context getContextFromActivity() {
    // Always goes through the shared instance's context, not this object's, and fails if initAd
    // has not run.
    return instance.context.getApplicationContext();
  }

  public static void destoryAd() {
    // Marks MainModuleInstance as destroyed before tearing down MainModule; the platform's maps
    // and attached views are left as they are.
    MainModuleInstance.getInstance().setDestoryFlag(true);
    MainModule.getInstance().destory();
    LogUtil.d("DianDongPlatform", "==admanager 总算销毁了==");
  }

  /**
   * 关闭适配ID的View视图
   * 
   * @param id
   */
  public static void closeAdView(int id) {
    // Only ids that went through addAd have an Activity recorded, so unknown ids are just logged.
    Activity activity = (Activity) instance.activityMap
        .get(Integer.valueOf(id));
    if (activity == null) {

      LogUtil.d("DianDongPlatform", "closeAdView没有取到当前Activity,id:" + id);
    } else {

      try {
        Window window = activity.getWindow();
        FrameLayout rootView = (FrameLayout) window.getDecorView();

        // The area is hidden with INVISIBLE rather than removed, so it keeps its space in the
        // layout, stays in adViews and can be shown again by openAdView.
        if (instance.adViewMap.get(id) != null && rootView != null) {
          ((AdView) instance.adViewMap.get(id)).setVisibility(View.INVISIBLE);
        }
      } catch (Exception e) {
        LogUtil.e("DianDongPlatform", "closeAdView Exception:", e);
      }
    }
  }

  /**
   * 关闭所有打开的View
   */
  public static void closeAllAdView() {
    // Covers only ids in adViews, meaning areas opened at least once; any exception ends the loop
    // and is logged.
    try {
      for (int i = 0; i < instance.adViews.size(); i++) {
        closeAdView(instance.adViews.keyAt(i));
      }
    } catch (Exception e) {
      LogUtil.e("DianDongPlatform", "=error=", e);
    }

  }

  /**
   * 打开所有关闭的View
   */
  public static void openAllAdView() {
    // Shows the same set of ids closeAllAdView hides; each openAdView call catches its own
    // exceptions.
    for (int i = 0; i < instance.adViews.size(); i++) {
      openAdView(instance.adViews.keyAt(i));
    }
  }

  /**
   * 打开指定ID所对应的View
   * 
   * @param id
   *          被打开的ID
   */
  public static void openAdView(int id) {
    // Requires an earlier addAd for this id; otherwise nothing is shown.
    Activity activity = (Activity) instance.activityMap
        .get(Integer.valueOf(id));
    if (activity == null) {
      LogUtil.d("DianDongPlatform", "openView没有取到当前Activity,id:" + id);
    } else {
      try {
        if (instance.layoutParamsMap.get(id) != null) {
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) instance.layoutParamsMap
              .get(id);
          AdView view = (AdView) instance.adViewMap.get(id);

          if (!instance.adViewMap.containsKey(id)) {
            instance.adViewMap.put(id, view);
          }
          if (!instance.layoutParamsMap.containsKey(id)) {
            instance.layoutParamsMap.put(id, layoutParams);
          }
          if (!instance.activityMap.containsKey(id)) {
            instance.activityMap.put(id, instance.mActivity);
          }
          // Makes the view visible and enters it in adViews, which lets requestAdvById and the
          // open-all and close-all loops reach this id; opening by itself does not request an ad.
          if (view != null && layoutParams != null) {
            Window window = activity.getWindow();
            window.getDecorView();
            try {
              view.setVisibility(View.VISIBLE);
            } catch (IllegalStateException e) {
              LogUtil.e("DianDongPlatform", "==error==", e);
            }
            if (instance.adViews.get(id) != null) {
              instance.adViews.remove(id);
              instance.adViews.put(id, view);
            } else {
              instance.adViews.put(id, view);
            }

          }
        }
      } catch (Exception e) {
        LogUtil.e("DianDongPlatform", "==error==", e);
      }
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // arg1 carries the message type and what carries the ad id, as set by the retry in
    // requestAdvById. Returning true for every message means a Handler using this callback never
    // runs its own handleMessage.
    switch (msg.arg1) {
    case AD_REQUEST_STATE:
      int id = msg.what;
      requestAdvById(id);
      break;
    }
    return true;
  }
 
  /**
   * Must run on the main thread, because it builds and attaches views; the retry it schedules is
   * posted to the main Looper for that reason.
   */
  protected void requestAdvById(final int id) {
    try {
      if (sizeNoMap == null) {
        sizeNoMap = MainModule.getInstance().getSizeNO();
      }
      // Only ids entered by openAdView, or by an earlier request, are handled; any other id does
      // nothing.
      AdView destAdView = (AdView) adViews.get(id);
      if (destAdView != null) {
        int sizeNo = destAdView.getSizeNo();
        // Zero means no size number was fixed yet, as when addAd's fill-width lookup found no
        // catalog.
        if (sizeNo == 0) {
          //第一次广告请求，没有sizeNo
          int destWidth = destAdView.getResWidth();
          int destHeight = destAdView.getResHeight();
          // A resource width of 0 is taken as fill-width, so the full display width is matched
          // instead.
          if(destWidth == 0){
            //FILL_PARENT
            destWidth = instance.mActivity
                .getWindowManager().getDefaultDisplay().getWidth();
          }
          // Same rule as findSizeNo: the widest catalog entry no wider than destWidth and at most
          // 200 high; ties go to whichever entry the HashMap yields first.
          int minGap = destWidth;
          if(sizeNoMap != null){
            LogUtil.d("newZip", "check sdkConfig=====");
            Iterator it = sizeNoMap.entrySet().iterator();
            while (it.hasNext()) {
              Map.Entry entry = (Map.Entry) it.next();
              String[] pairs = ((String) entry.getValue()).split(",");
              int width = Integer.parseInt(pairs[0]);
              int height = Integer.parseInt(pairs[1]);
              if(destWidth >= width && 200 >= height ){
                //高度不考虑
                if(minGap > (destWidth - width)){
                  sizeNo = (Integer)entry.getKey();
                  minGap = destWidth - width;
                }
              }
            }
          }else{
            // Without a catalog, sizeNo stays 0, so this call only logs "sizeNo==0" and schedules
            // no retry; a later call can use the catalog fetched here.
            sizeNoMap = MainModule.getInstance().getSizeNO();
          }
         
          LogUtil.i("DianDongPlatform", "sizeNo========" + sizeNo);
          //存入adView中
          destAdView.setSizeNo(sizeNo);
        }
        if(sizeNo != 0){
        AdvObject advObject = MainModule.getInstance().requestAd(sizeNo, 8);

        if (advObject != null) {
          AdvWebView adWebView;
          if (DianDongPlatform.instance.webViewMap == null) {
            DianDongPlatform.instance.webViewMap = new HashMap<Integer, HashMap<Integer, AdvWebView>>();
          }
          LogUtil.d("DianDongPlatform", "====request id:" + id
              + "AD_MANAGER.webViewMap size:"
              + DianDongPlatform.instance.webViewMap.size());
          // Any of this area's web views that is INVISIBLE or GONE is detached from the AdView.
          // The last such view found is reused, and webKey records its map key.
          if (DianDongPlatform.instance.webViewMap.get(id) != null) {
            HashMap<Integer, AdvWebView>webViewMap = DianDongPlatform.instance.webViewMap
                .get(id);
            Iterator it = webViewMap.entrySet().iterator();
            Integer webKey = 0;
            adWebView = null;
            // 复用已隐藏的WebView
            while (it.hasNext()) {
              Map.Entry entry = (Map.Entry) it.next();
              AdvWebView webView = (AdvWebView) entry
                  .getValue();
              if (View.INVISIBLE == webView.getVisibility()
                  || View.GONE == webView.getVisibility()) {
                LogUtil.i("DianDongPlatform", "==removeView==Id:="
                    + webView.getId());
                destAdView.removeView(webView);
                adWebView = webView;
                webKey = (Integer) entry.getKey();
              }
            }
            if (adWebView == null) {
              adWebView = new AdvWebView(
                  DianDongPlatform.instance.context);
              adWebView.setBackgroundColor(Color.TRANSPARENT);
            }
            // webKey 0 means no hidden view was found, so the new view is added to the map under
            // its hashCode(); a reused view is already in it.
            if (webKey == 0) {
              webViewMap.put(adWebView.hashCode(), adWebView);
              DianDongPlatform.instance.webViewMap.put(id, webViewMap);
            } else {
              DianDongPlatform.instance.webViewMap.put(id, webViewMap);
            }
          } else {
            // First request for this id: a fresh map holding one new transparent web view.
            HashMap<Integer, AdvWebView> webViewMap = new HashMap<Integer, AdvWebView>();
            adWebView = new AdvWebView(
                DianDongPlatform.instance.context);
            adWebView.setBackgroundColor(Color.TRANSPARENT);
            webViewMap.put(adWebView.hashCode(), adWebView);
            DianDongPlatform.instance.webViewMap.put(id, webViewMap);
          }

          // Sized in raw pixels from the ad's own dimensions, not from the area's layout params.
          LinearLayout.LayoutParams adWebViewParam = new LinearLayout.LayoutParams(
              advObject.getWidth(), advObject.getHeight());

          adWebView.setLayoutParams(adWebViewParam);
          // A time of 0 from the ad gets a default of 15000 ms.
          if (advObject.getTime() == 0) {
            // 默认显示时间：15*1000
            adWebView.setTime(15 * 1000);
          } else {
            adWebView.setTime(advObject.getTime());
          }
          adWebView.setTid(advObject.getTid());
          adWebView.setShowType(advObject.getShowtype());
          adWebView.setResWidth(advObject.getWidth());
          adWebView.setResHeight(advObject.getHeight());
          // 对于使用了JavaScript的WebView，需要先进行JavaScript使能。
          adWebView.getSettings().setJavaScriptEnabled(true);
          adWebView.setVerticalScrollBarEnabled(false);
          adWebView.setHorizontalScrollBarEnabled(false);

          // 为了使用JavaScript，我们需要用addJavascriptInterface()将Java对象映射到JavaScript对象上
          EsScreen esScreen = EsScreen.getInstance();
          esScreen.setHeight(advObject.getHeight());
          esScreen.setWidth(advObject.getWidth());

          // Only from Android 4.2 (API 17) on, where the ad's script sees just the methods marked
          // @JavascriptInterface; earlier versions hand it every method, reflection included.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17 no bridge is added, so the page finds no es object there.
            adWebView.addJavascriptInterface(esScreen, "es");
          }

          // 设置WebView的客户端
          MyWebViewClient webViewClient = new MyWebViewClient();
          // Each web view gets its own client carrying this ad's tid, title, content and show
          // type.
          webViewClient.setTid(advObject.getTid());
          webViewClient.setResTitle(advObject.getResTitle());
          webViewClient.setResContent(advObject.getResContent());
          webViewClient.setShowtype(advObject.getShowtype());
          adWebView.setWebViewClient(webViewClient);

          // 加载需要显示的网页
          adWebView.loadUrl("file://" + advObject.getUrl());

          // Appended as the last child of the area, after any views still attached.
          destAdView.addView(adWebView, -1, null);
          adWebView.setLast(true);

          LogUtil.i("DianDongPlatform",
              "====adView.getWidth():" + destAdView.getWidth());
          LogUtil.i("DianDongPlatform",
              "====adView.getHeight():" + destAdView.getHeight());
          LogUtil.i("DianDongPlatform",
              "====adView.getResWidth():" + destAdView.getResWidth());
          LogUtil.i("DianDongPlatform",
              "====adView.getResHeight():" + destAdView.getResHeight());
          // Removing and then appending keeps exactly one adViews entry for the id.
          adViews.remove(id);
          adViews.append(id, destAdView);
          if (DianDongPlatform.instance.adListener != null) {
            // receiveSucceed fires only when the AdView holds at least two children, so a lone web
            // view gives no success callback.
            if(destAdView.getChildCount() >= 2){
              DianDongPlatform.instance.adListener.receiveSucceed(destAdView);
            }
          }
          Log.i("DianDongPlatform", "点动广告请求成功 ，广告Id为" + destAdView.getId());
        } else {
          
          // With no ad available, the registration thread or the request module is started
          // depending on the registration flag, the listener gets receiveFailed, and a retry
          // follows.
          if(MainModuleInstance.getInstance().isRegisterFlag()){
            //如果已注册
            RequestModuleInstance.getInstance().startRequestAdv();
          }else{
            RegisterModuleInstance.getInstance().startRegisterThread();
          }
          if (DianDongPlatform.instance.adListener != null) {
            Log.i("DianDongPlatform", "receiveSucceed>>Id=:" + destAdView.getId());
            DianDongPlatform.instance.adListener.receiveFailed(destAdView);
          }
          Log.i("DianDongPlatform", "点动广告请求成失败，广告Id为" + destAdView.getId());
          LogUtil.i("DianDongPlatform", "advObject==null");
          // 请求广告失败，延迟1s重新请求
          LogUtil.i("DianDongPlatform",
              "return AdWebView is null.try late!===1====" + id);

          // A new main-thread Handler using this object as callback delivers what = id and arg1 =
          // AD_REQUEST_STATE after 1000 ms, so handleMessage calls requestAdvById(id) again; this
          // repeats every second until an ad is returned.
          Handler updateHandler = new Handler(Looper.getMainLooper(), this);// 使用主线程的Looper
          Message message = Message.obtain(updateHandler, id);
          message.arg1 = AD_REQUEST_STATE;

          updateHandler.sendMessageDelayed(message, 1 * 1000);
        }
        } else {
          // No size number could be chosen, so nothing is requested and no retry is scheduled.
          LogUtil.i("DianDongPlatform", "sizeNo==0");
        }
      }
    
    } catch (Exception e) {
      // Any exception, including a catalog value that does not parse as "width,height", is logged
      // and ends this attempt without a retry.
      LogUtil.e("DianDongPlatform", "", e);
    }

  }

  /**
   * Chooses the widest catalog entry that fits widthNum and is at most 200 high. For widthNum 480
   * and entries "320,50", "468,60" and "480,800", the last is skipped for its height, and "468,60"
   * (gap 12) beats "320,50" (gap 160).
   */
  private static int findSizeNo(int widthNum) {
    if (sizeNoMap == null) {
      LogUtil.d("DianDongPlatform", "===getSizeNo null");
      sizeNoMap = MainModule.getInstance().getSizeNO();
      if(sizeNoMap == null){
        LogUtil.d("DianDongPlatform", "===getSizeNo null agagin");
        // Returns 0 when no catalog exists, which addAd stores as the size number and
        // requestAdvById later treats as "choose again".
        return 0;
      }
    }
    int sizeNo = 0;
    int minGap = widthNum;
    Iterator it = sizeNoMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      String[] pairs = ((String) entry.getValue()).split(",");
      int width = Integer.parseInt(pairs[0]);
      int height = Integer.parseInt(pairs[1]);
      if (widthNum >= width && 200 >= height) {
        // 高度不考虑
        if (minGap > (widthNum - width)) {
          sizeNo = ((Integer) entry.getKey()).intValue();
          minGap = widthNum - width;
        }
      }
    }
    return sizeNo;
  }
}
