/*
 * Shows a queue of web-view ads inside one RelativeLayout, sliding each one in from above and out
 * downward in turn. Every constructor registers the view in DianDongPlatform.instance.adViews
 * under its id and posts UPDATE_RUNNING to an AdViewHandler. addView accepts only AdvWebView
 * children, which start hidden; the first child turns flipping on. updateRunning keeps a delayed
 * MSG_FLIP queued only while the window is visible and flipping is on. showNext reveals the next
 * child, hides the current one, asks the platform for more ads after a last-marked child, then
 * calls removeFinishedView, which drops shown children and records display time through
 * MainModule.
 */
package com.nd.diandong.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nd.diandong.mainmodule.ConnManager;
import com.nd.diandong.mainmodule.LogUtil;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;

public class AdView extends RelativeLayout {

	/**
	 * 广告视图布局参数对象
	 */
	private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * 广告尺寸编号
	 */
	private int sizeNo = 0;

	/**
	 * 广告切换动画
	 */
	private TranslateAnimation inAnimation;

	private TranslateAnimation outAnimation;

	/**
	 * ad滚动index
	 */
	private int flipIndex = -1;

	/**
	 * adView 可见性
	 */
	private boolean visible = false;

	/**
	 * Only updateRunning assigns it: true exactly while the window is visible and flipping is on.
	 */
	boolean running = false;

	/**
	 * Set when the first child is added and cleared only when removal leaves no children.
	 */
	private boolean flipping = false;

	/**
	 * Delay in milliseconds before the next MSG_FLIP; it starts at 100 and then follows each
	 * incoming ad's time, or the 1600 ms slide length when no ad comes in.
	 */
	long flipDelay = 100;

	static final int MSG_FLIP = 1;

	static final int UPDATE_RUNNING = 2;

	/**
	 * Set from the outgoing ad's last flag or by detaching, and cleared only after
	 * removeFinishedView has actually removed views.
	 */
	private boolean removePending;

	private String tid;// 上一个退出的广告的tid

	/**
	 * Display start time of the current ad; 0 means unknown, and removeFinishedView then records
	 * nothing.
	 */
	long adtime_in = 0;

	private long adtime_out = 0;

	/**
	 * adview是否已经分离，主要用于判断分离状态下不再统计广告点展
	 */
	private boolean detached = false;

	/**
	 * 广告展示类型
	 */
	private int showtype = 0;

	/**
	 * 广告所需宽度
	 */
	private int resWidth = 0;

	/**
	 * 广告所需高度
	 */
	private int resHeight = 0;

	/**
	 * 检测sdk权限配置标识
	 */
	private boolean checkSdkConfigFlag = true;

	private final Handler handler = new AdViewHandler(this);

	/**
	 * Both slides move one full parent height over 1600 ms: in goes from -1 to 0 on Y, entering
	 * from above, and out goes from 0 to 1, leaving downward; X does not move.
	 */
	private void initAnimations() {
		inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
				Animation.RELATIVE_TO_PARENT, 0);
		inAnimation.setDuration(1600);

		outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1);
		outAnimation.setDuration(1600);
	}

	/**
	 * Uses the caller's id as given and skips initView, so there is no id search and no SDK init
	 * here, and resWidth and resHeight stay 0 until a child is added.
	 */
	public AdView(Context context, int id) {
		super(context);
		this.initAnimations();
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setId(id);
		DianDongPlatform.instance.adViews.put(id, this);
		handler.sendMessage(handler.obtainMessage(UPDATE_RUNNING));
	}

	/**
	 * Inflation path: the appsec attribute is read from the lib namespace and passed to
	 * DianDongPlatform.initAd before initView registers this view.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DianDongPlatform.initAd(
				context,
				attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.nd.diandong", "appsec"));

		resWidth = parseDimension(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
		resHeight = parseDimension(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height"));
		LogUtil.d("AdView","-===o-=========resWith【"+resWidth+"】,resHeight【"
						+ resHeight + "】");
		this.initView(context);
	}


	/**
	 * Keeps the integer part before a px, sp or dip suffix, checked in that order: "320dip" gives
	 * 320 and "12.5px" gives 12. Any other text, such as "wrap_content" or "48dp", gives 0, and a
	 * null value throws inside the try and also yields 0.
	 */
	private static int parseDimension(String value) {
		try {
			String number = null;
			if (value.contains("px")) {
				number = value.substring(0, value.indexOf("px"));
			} else if (value.contains("sp")) {
				number = value.substring(0, value.indexOf("sp"));
			} else if (value.contains("dip")) {
				number = value.substring(0, value.indexOf("dip"));
			}
			if (number != null) {
				if (number.contains(".")) {
					number = value.substring(0, value.indexOf("."));
				}
				return Integer.parseInt(number.trim());
			}
		} catch (Exception e) {
			LogUtil.e("AdView","", e);
		}
		return 0;
	}

	/**
	 * 
	 * @param context
	 * @param appsec
	 * @param width
	 *            广告宽度
	 * @param height
	 *            广告高度
	 */
	public AdView(Context context, String appsec, int width, int height) {
		super(context);
		DianDongPlatform.initAd(context, appsec);
		resWidth = width;
		resHeight = height;
		this.initView(context);
	}

	private void initView(Context context) {

		this.initAnimations();

		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Auto ids count up from the registry size to the first id that no live view holds. With
		// two views registered, ids 1 and 2, this view gets id 3.
		if (this.getId() == NO_ID) {
			int id = DianDongPlatform.instance.adViews.size() + 1;
			while (DianDongPlatform.instance.adViews.get(id) != null) {
				id++;
			}
			this.setId(id);
		}

		DianDongPlatform.instance.adViews.put(this.getId(), this);

		handler.sendMessage(handler.obtainMessage(UPDATE_RUNNING));

	}

	/**
	 * Each child must be an AdvWebView; any other view fails the cast, is logged, and is not
	 * added. The caller's params are replaced by the shared centred layoutParams, and the child
	 * starts GONE so showNext can reveal it with the slide. showtype and the required size follow
	 * the most recently added child.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		try {
			if (getChildCount() == 0) {
				flipping = true;
				LogUtil.d("AdView","____startFlipping___");
				updateRunning();
			}

			AdvWebView adWebView = (AdvWebView) child;
			showtype = adWebView.getShowType();
			adWebView.setVisibility(View.GONE);

			// 记录广告所需宽度和高度
			resWidth = adWebView.getResWidth();
			resHeight = adWebView.getResHeight();

			super.addView(adWebView, index, layoutParams);

		} catch (Exception e) {
			LogUtil.e("AdView", "", e);
		}
	}

	public long getAdtime_in() {
		return adtime_in;
	}

	/**
	 * 获得 广告所需高度
	 * 
	 * @return
	 */
	protected int getResHeight() {
		return resHeight;
	}

	/**
	 * 获得 广告所需宽度
	 * 
	 * @return
	 */
	protected int getResWidth() {
		return resWidth;
	}

	/**
	 * 获得 广告展示类型
	 * 
	 * @return
	 */
	protected int getShowtype() {
		return showtype;
	}

	protected int getSizeNo() {
		return sizeNo;
	}

	/**
	 * 获得 检测sdk权限配置标识
	 * 
	 * @return
	 */
	protected boolean isCheckSdkConfigFlag() {
		return checkSdkConfigFlag;
	}

	/**
	 * Leaving the window drops the registry entry and forces removal of already-shown children,
	 * while detached keeps that removal from recording a display time. If nothing has been shown
	 * yet or there is no connection, removeFinishedView removes nothing.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		DianDongPlatform.instance.adViews.remove(this.getId());

		LogUtil.d("AdView","!!!!!!onDetachedFromWindow");
		removePending = true;
		detached = true;
		removeFinishedView();
	}

	/**
	 * Flipping pauses whenever the window is not VISIBLE and resumes through updateRunning once it
	 * is visible again.
	 */
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == View.VISIBLE;
		updateRunning();

		LogUtil.d("AdView","--adview's id:" + this.getId()
				+ "-onWindowVisibilityChanged(visibility):" + visibility
				+ " mVisible:" + visible);
	}

	/**
	 * Removes the flipIndex children before the current one, so the current view ends up at index
	 * 0. Nothing happens until something has been shown, or while ConnManager reports no
	 * connection; removePending then stays set and a later flip tries again. If no children
	 * remain, flipping stops and the index returns to -1.
	 */
	private void removeFinishedView() {
		if (flipIndex != -1) {
			if (!ConnManager.getInstance().isConnecting(MainModuleInstance.getInstance().getContext())) {
				return;
			}

			if (removePending) {
				super.removeViews(0, flipIndex);
				LogUtil.d("AdView","=======AdView  removeTask===============");
				LogUtil.d("AdView","AdView(" + this.getId()
						+ "),getChildCount:" + super.getChildCount());
				if (getChildCount() == 0) {
					flipping = false;
					LogUtil.d("AdView","____stopFlipping____");
					updateRunning();
					flipIndex = -1;
				} else {
					flipIndex = 0;
				}
				removePending = false;

				if (!detached) {
					try {

						// 没有展示开始时间或tid时不记录
						if (tid != null && adtime_in != 0) {
							adtime_out = System.currentTimeMillis();// 当前时间为消失时间

							// Records one display interval for the ad that just left, then clears
							// both times so the same interval is not saved twice.
							MainModule.getInstance().saveShowNum(adtime_in, adtime_out,
									tid, showtype);

							adtime_in = 0;
							adtime_out = 0;

						} else {
							LogUtil.d("AdView","广告展示时间记录过滤：adtime_in:" + adtime_in);
						}

					} catch (Exception e) {
						LogUtil.e("AdView","showNext:", e);
					}
				}
			}
		}

	}

	protected void setAdtime_in(long adtime_in) {
		this.adtime_in = adtime_in;
	}

	protected void setAdtime_out(long adtime_out) {
		this.adtime_out = adtime_out;
	}

	/**
	 * @param checkSdkConfigFlag
	 *            the checkSdkConfigFlag to set
	 */
	protected void setCheckSdkConfigFlag(boolean checkSdkConfigFlag) {
		this.checkSdkConfigFlag = checkSdkConfigFlag;
	}

	public void setHeight(int height) {
		this.resHeight = height;
	}

	/**
	 * 设置 广告所需高度
	 * 
	 * @param resHeight
	 */
	protected void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}

	/**
	 * 设置 广告所需宽度
	 * 
	 * @param resWidth
	 */
	protected void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}

	/**
	 * 设置 广告展示类型
	 * 
	 * @param showtype
	 */
	protected void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	protected void setSizeNo(int sizeNo) {
		this.sizeNo = sizeNo;
	}

	/**
	 * A delayed MSG_FLIP is queued only when the window is visible and there are children to flip;
	 * otherwise any queued flip is cancelled, which is how flipping stops.
	 */
	private void updateRunning() {
		LogUtil.d("AdView","updateRunning()>>>");
		running = visible && flipping;
		if (running) {
			Message msg = handler.obtainMessage(MSG_FLIP);
			handler.sendMessageDelayed(msg, flipDelay);
		} else {
			handler.removeMessages(MSG_FLIP);
			LogUtil.d("AdView","-adview's id:" + this.getId()
					+ "-mHandler.removeMessages(MSG_FLIP),11111");
		}
	}

	public void setWidth(int width) {
		this.resWidth = width;
	}

	/**
	 * 实现广告滚动功能
	 */
	public void showNext() { 
		LogUtil.i("AdView","showNext()>>>");

		if (getChildCount() != 0) {
			LogUtil.e("AdView","getChildCount:" + getChildCount());

			// Trace with children A and B, where B is last: the first call, at flipIndex -1, shows
			// A and moves to 0; the next shows B (requesting ads), hides A and moves to 1. If no
			// ads arrive, the third call finds no child at 2, hides B, removes A and B and stops;
			// if C and D arrive, it shows C and removal leaves C at 0.
			int index = flipIndex + 1;

			// 进入的新广告
			AdvWebView adv = (AdvWebView) this.getChildAt(index);

			// 如果view不可见则置于可见，并以其展示时长作为下次滚动间隔
			if (adv != null && adv.getVisibility() != View.VISIBLE) {
				// The incoming ad's time, in milliseconds, becomes the wait before the next flip.
				flipDelay = adv.getTime();
				adv.setVisibility(View.VISIBLE);
				adv.startAnimation(inAnimation);

				if (adv.isLast()) {// 只有当广告view的is_last为true的时候才请求新数据
					LogUtil.d("AdView", "====请求新广告==【频率】"
							+ adv.getTime()+"==");
					// This view's id is the key it is registered under in adViews.
					DianDongPlatform.instance.requestAdvById(getId());
				}

			} else {
				// No hidden child at the next index, either because it is past the end or already
				// shown: try again after one slide length of 1600 ms.
				flipDelay = outAnimation.getDuration();
			}

			// 退出的旧广告
			AdvWebView outgoing = (AdvWebView) this.getChildAt(flipIndex);
			if (outgoing != null && outgoing.getVisibility() == View.VISIBLE) {

				// Kept for the display record that removeFinishedView writes once this view is
				// removed.
				this.tid = outgoing.getTid();

				outgoing.startAnimation(outAnimation);
				outgoing.setVisibility(View.INVISIBLE);

				// 如果是最后一个广告，即is_last为true，则移除已展示的view
				removePending = outgoing.isLast();
			}

			// It stops one past the last child: while offline the finished views stay, and later
			// flips must not ask removeFinishedView for more views than there are.
			flipIndex = Math.min(flipIndex + 1, getChildCount());

			// Runs after every flip but removes views only when removePending is set.
			removeFinishedView();
		}
	}
}
