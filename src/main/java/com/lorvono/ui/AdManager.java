/*
 * Builds native ad requests for named slots and decides whether a slot may show an ad, using the
 * ad section of the app config. getInstance creates the single instance on first use, loads the
 * config and then calls resetDailyCounters, which copies page rules and native-ad limits into
 * fields and zeroes the stored promote show and click counts once the stored day is in the past.
 * canShowAd and isSlotEnabled read those fields. The build methods all attach the same view
 * binder; the show, preload and load methods hand the built request to AdLoader.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.valbelix.sty.constant.Constant;
import com.cm.clnlib.LibConstants;
import com.cm.clnlib.config.jsonbean.AppConfigBean;
import com.valbelix.sty.R;

import app.core.CleanerApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {

	/**
	 * Set by the first getInstance call and then reused.
	 */
	private static AdManager instance = null;

	/**
	 * Page rules keyed by slot name, filled by loadAdRules; a later rule with the same slot
	 * replaces an earlier one.
	 */
	private Map<String, AppConfigBean.AdPageRule> pageRules;
	private DateFormat timestampFormat;
	private DateFormat dayFormat;
	private AppConfigBean.AdConfigBean adConfig;

	/**
	 * How many result slots may show ads; canShowAd lets result slot n through only when topLimit
	 * >= n, so the default of 4 allows all four.
	 */
	private int topLimit;
	/**
	 * When false, canShowAd refuses every slot.
	 */
	private boolean adAvailable;
	/**
	 * When true, canShowAd skips the first-launch day check and keeps the last firstLaunchOk
	 * value, initially true.
	 */
	private boolean firstTimeShow;
	private boolean firstLaunchOk;

	final String adShowTimeKey;
	/**
	 * Shared by every slot: isSlotEnabled flips it on each call for a slot whose rule is
	 * available, and setShowEnabled sets it directly.
	 */
	boolean adToggle;

	/**
	 * These defaults stay in effect until loadAdRules overrides them from the config.
	 */
	public AdManager() {
		this.pageRules = new HashMap<String, AppConfigBean.AdPageRule>();
		this.topLimit = 4;
		this.adAvailable = true;
		this.firstTimeShow = false;
		this.firstLaunchOk = true;
		this.timestampFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Writes the day stamp that resetDailyCounters stores and later compares.
		this.dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.adConfig = null;
		this.adShowTimeKey = "AD_SHOW_TIME";
		this.adToggle = true;
	}

	/**
	 * loadConfig must run before resetDailyCounters, because that method does nothing while
	 * adConfig is null.
	 */
	public static AdManager getInstance( ) {
		if (instance == null) {
			instance = new AdManager();
			instance.loadConfig();
			instance.resetDailyCounters();
		}
		return instance;
	}

	/**
	 * Adds to the rule map without clearing it, so a slot dropped from the config keeps its old
	 * rule. Reads nativeAd without a null check.
	 */
	private void loadAdRules( ) {
		if (adConfig == null)
			return;
		// The local list shadows the field; this.pageRules below is the map.
		List<AppConfigBean.AdPageRule> pageRules = adConfig.getAdPageRules();
		if (pageRules != null) {
			for (AppConfigBean.AdPageRule pageRule : pageRules) {
				this.pageRules.put(pageRule.mSlot, pageRule);
			}
		}
		this.topLimit = adConfig.nativeAd.getTopLimit();
		this.adAvailable = adConfig.nativeAd.isAvailable();
		this.firstTimeShow = adConfig.nativeAd.isFirstTimeShow();
	}

	/**
	 * A container is attached only when useContainer is true and viewGroup is non-null. Auto-load is
	 * turned off.
	 */
	public AdLoader.AdRequest buildSizedAdRequest(ViewGroup viewGroup, String adSlot, int layoutRes, int width, int height, boolean useContainer) {
		ViewGroup adContainer;
		if (!useContainer || viewGroup == null)
			adContainer = null;
		else
			adContainer = viewGroup;
		// Only the layout id and size vary between calls; the view ids given to the binder are the
		// same in every build method.
		return new AdLoader.AdRequest.AdRequestBuilder(CleanerApp.getAppContext(), adSlot)
				.setContainer(adContainer).setAutoLoad(false)
				.setViewBinder(new NativeAdViewBinder(CleanerApp.getAppContext()).setLayoutId(layoutRes)
				.setCallToActionId(R.id.ad_call_to_action).setBodyId(R.id.ad_body)
				.setTitleId(R.id.ad_title).setIconId(R.id.ad_icon)
				.setMediaViewId(R.id.ad_media).setImageViewId(R.id.ad_image_view)
				.setBannerViewId(R.id.ad_banner).setBannerImageId(R.id.ad_banner_image)
				.setAdContainerId(R.id.native_ad_container))
				.setAdSize(width, height).build();
	}

	/**
	 * Same as buildSizedAdRequest, but no ad size is set.
	 */
	public AdLoader.AdRequest buildAdRequest(ViewGroup viewGroup, String adSlot, int layoutRes, boolean useContainer) {
		ViewGroup adContainer;
		if (!useContainer || viewGroup == null)
			adContainer = null;
		else
			adContainer = viewGroup;
		return new AdLoader.AdRequest.AdRequestBuilder(CleanerApp.getAppContext(), adSlot)
				.setContainer(adContainer).setAutoLoad(false)
				.setViewBinder(new NativeAdViewBinder(CleanerApp.getAppContext()).setLayoutId(layoutRes)
				.setCallToActionId(R.id.ad_call_to_action).setBodyId(R.id.ad_body)
				.setTitleId(R.id.ad_title).setIconId(R.id.ad_icon)
				.setMediaViewId(R.id.ad_media).setImageViewId(R.id.ad_image_view)
				.setBannerViewId(R.id.ad_banner).setBannerImageId(R.id.ad_banner_image)
				.setAdContainerId(R.id.native_ad_container))
				.build();
	}


	/**
	 * Looks up the promoted app for the slot. If it is installed and the configured version is
	 * newer, the store page opens; otherwise the app is launched. If it is not installed, the
	 * store page opens. For example, configured 12 and installed 10 gives 2 > 0, so the store
	 * opens; installed 12 gives 0, so the app launches.
	 */
	public void installPromotedApp(Context context, String adSlot) {
		AppConfigBean.AdConfigBean.PromoteAdItem promoteAdItem = adConfig.importAd.get(adSlot);
		String packageName = promoteAdItem.getPackageName();
		if (AppInstallUtil.isInstalled(context, packageName)) {
			int promoteAdVersionCode = promoteAdItem.getAppVersion();
			int installVersionCode = AppInstallUtil.getVersionCode(context, packageName);
			if ((promoteAdVersionCode - installVersionCode) > 0) {
				CleanNavigator.openAppStore(context, packageName);
			}
			else {
				AppInstallUtil.launchApp(context, packageName);
			}
		}
		else {
			CleanNavigator.openAppStore(context, packageName);

		}
	}

	/**
	 * Loads with no container, through the builder that leaves auto-load at its default.
	 */
	public void preloadAd(String adSlot, int layoutRes,
	                      AdListener<AdObject> adListener) {
		AdLoader.getInstance(CleanerApp.getAppContext()).load(CleanerApp.getAppContext(),
				buildAdRequestForSlot(null, adSlot, layoutRes, false), adListener);
	}

	/**
	 * Stores the current epoch milliseconds under one key per slot, for example slot "x" gives the
	 * key "AD_SHOW_TIME_x".
	 */
	public void recordAdShowTime(String adSlot) {
		PrefUtils3.putLong(CleanerApp.getAppContext(),
				"AD_SHOW_TIME_" + adSlot,
				System.currentTimeMillis());
	}


	/**
	 * Uses buildSizedAdRequestForSlot, which leaves auto-load at the builder default;
	 * showAdForSlot uses the variant that turns it off.
	 */
	public void showAd(String adSlot, ViewGroup viewGroup, int layoutRes, int width,
	                   int height, AdListener<? super AdObject> adListener, boolean useContainer) {
		AdLoader.getInstance(CleanerApp.getAppContext()).loadAndShow(CleanerApp.getAppContext(),
				buildSizedAdRequestForSlot(viewGroup, adSlot, layoutRes, width, height, useContainer), adListener);
	}

	/**
	 * Preloads without a listener, through the builder that leaves auto-load at its default.
	 */
	public void requestAd(String adSlot, ViewGroup viewGroup, int layoutRes, int width, int height, boolean useContainer) {
		AdLoader.getInstance(CleanerApp.getAppContext()).preload(buildSizedAdRequestForSlot(viewGroup, adSlot, layoutRes, width, height, useContainer));
	}

	public void showDefaultSizeAd(String adSlot, ViewGroup viewGroup, int layoutRes,
	                   AdListener<AdObject> adListener, boolean useContainer) {
		AdLoader.getInstance(CleanerApp.getAppContext()).loadAndShow(CleanerApp.getAppContext(),
				buildAdRequestForSlot(viewGroup, adSlot, layoutRes, useContainer), adListener);
	}

	/**
	 * The next isSlotEnabled call for an available rule flips this value, so setting true makes
	 * that call return false.
	 */
	public void setShowEnabled(boolean enabled) {
		adToggle = enabled;
	}

	/**
	 * Read from AppConfig on every call rather than from the cached adConfig.
	 */
	public long getAdCountDown() {
		return AppConfig.getConfig(CleanerApp.getAppContext()).adConfigBean.getScreenConfig().getAdCountDown();
	}

	public long getPageCountDown() {
		return AppConfig.getConfig(CleanerApp.getAppContext()).adConfigBean.getScreenConfig().getPageCountDown();
	}

	public boolean isAdReady(String adSlot) {
		return AdLoader.getInstance(CleanerApp.getAppContext()).isAdReady(adSlot);
	}

	/**
	 * Identical to buildSizedAdRequest except that auto-load is not turned off.
	 */
	public AdLoader.AdRequest buildSizedAdRequestForSlot(ViewGroup viewGroup, String adSlot, int layoutRes, int width, int height, boolean useContainer) {
		ViewGroup adContainer;
		if (!useContainer || viewGroup == null)
			adContainer = null;
		else
			adContainer = viewGroup;
		return new AdLoader.AdRequest.AdRequestBuilder(CleanerApp.getAppContext(), adSlot)
				.setContainer(adContainer)
				.setViewBinder(new NativeAdViewBinder(CleanerApp.getAppContext()).setLayoutId(layoutRes)
				.setCallToActionId(R.id.ad_call_to_action).setBodyId(R.id.ad_body)
				.setTitleId(R.id.ad_title).setIconId(R.id.ad_icon)
				.setMediaViewId(R.id.ad_media).setImageViewId(R.id.ad_image_view)
				.setBannerViewId(R.id.ad_banner).setBannerImageId(R.id.ad_banner_image)
				.setAdContainerId(R.id.native_ad_container))
				.setAdSize(width, height).build();
	}

	/**
	 * Identical to buildAdRequest except that auto-load is not turned off.
	 */
	public AdLoader.AdRequest buildAdRequestForSlot(ViewGroup viewGroup, String adSlot, int layoutRes, boolean useContainer) {
		ViewGroup adContainer;
		if (!useContainer || viewGroup == null)
			adContainer = null;
		else
			adContainer = viewGroup;
		return new AdLoader.AdRequest.AdRequestBuilder(CleanerApp.getAppContext(), adSlot)
				.setContainer(adContainer)
				.setViewBinder(new NativeAdViewBinder(CleanerApp.getAppContext()).setLayoutId(layoutRes)
				.setCallToActionId(R.id.ad_call_to_action).setBodyId(R.id.ad_body)
				.setTitleId(R.id.ad_title).setIconId(R.id.ad_icon)
				.setMediaViewId(R.id.ad_media).setImageViewId(R.id.ad_image_view)
				.setBannerViewId(R.id.ad_banner).setBannerImageId(R.id.ad_banner_image)
				.setAdContainerId(R.id.native_ad_container))
				.build();
	}

	/**
	 * On an exception adConfig keeps its previous value, null on first use; loadAdRules and
	 * resetDailyCounters then do nothing and the constructor defaults stay.
	 */
	public void loadConfig() {
		try {
			this.adConfig = AppConfig.getConfig(CleanerApp.getAppContext()).adConfigBean;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses buildAdRequest, so auto-load is off and there is no container.
	 */
	public void loadAdForSlot(String adSlot, int layoutRes, AdListener<AdObject> adListener) {
		AdLoader.getInstance(CleanerApp.getAppContext()).load(CleanerApp.getAppContext(), buildAdRequest(null, adSlot, layoutRes, false), adListener);
	}

	public void showAdForSlot(String adSlot, ViewGroup viewGroup, int layoutRes, int width,
	                   int height, AdListener<AdObject> adListener, boolean useContainer) {
		AdLoader.getInstance(CleanerApp.getAppContext()).loadAndShow(CleanerApp.getAppContext(),
				buildSizedAdRequest(viewGroup, adSlot, layoutRes, width, height, useContainer), adListener);
	}

	/**
	 * Preloads through buildSizedAdRequest, so auto-load is off.
	 */
	public void requestAdForSlot(String adSlot, ViewGroup viewGroup, int layoutRes, int width, int height, boolean useContainer) {
		AdLoader.getInstance(CleanerApp.getAppContext()).preload(buildSizedAdRequest(viewGroup, adSlot, layoutRes, width, height, useContainer));
	}

	// A slot with an available rule alternates between showing and skipping
	public boolean isSlotEnabled(String adSlot) {
		// A slot with no rule gives false, and a rule whose isAvailable is false gives true.
		// Otherwise the shared toggle flips: starting at true, the first call returns false and
		// the second returns true.
		boolean enabled = false;
		AppConfigBean.AdPageRule adPageRule = this.pageRules.get(adSlot);
		if (adPageRule != null) {
			if (!adPageRule.isAvailable)
				enabled = true;
			else {
				this.adToggle = !this.adToggle;
				enabled = this.adToggle;
			}
		}
		return enabled;
	}

	/**
	 * Also reloads the page rules and limits. Only when the stored day is at least one day in the
	 * past does it store today and zero both promote counts, so repeated calls on the same day
	 * change nothing.
	 */
	public void resetDailyCounters() {
		if (adConfig != null) {
			loadAdRules();
			long daysSincePromote = TimeUtil.daysSince(PrefUtils3.getString(
					CleanerApp.getAppContext(), Constant.Pref.PROMOTE_AD_TIME_STEP));
			if (daysSincePromote > 0) {
				PrefUtils3.putString(CleanerApp.getAppContext(),
						Constant.Pref.PROMOTE_AD_TIME_STEP, dayFormat.format(new Date()));
				PrefUtils3.putInt(CleanerApp.getAppContext(),
						LibConstants.PromotePref.SHOW_COUNT, 0);
				PrefUtils3.putInt(CleanerApp.getAppContext(),
						LibConstants.PromotePref.CLICK_COUNT, 0);
			}
		}
	}


	public boolean canShowAd(String adSlot) {
		boolean show = false;
		// Unless firstTimeShow is set, the check is recomputed on every call: ads wait until at
		// least one day has passed since the stored first-launch day.
		if (!firstTimeShow) {
			long daysSinceFirstLaunch = TimeUtil.daysSince(PrefUtils3.getString(
					CleanerApp.getAppContext(), Constant.Pref.FIRST_LAUNCH_TIME));
			if (daysSinceFirstLaunch > 0) {
				firstLaunchOk = true;
			}
			else {
				firstLaunchOk = false;
			}
		}

		// A null slot and every slot listed here are always refused, as is any slot when ads are
		// unavailable or the first-launch day has not passed.
		if (!adAvailable || !firstLaunchOk
				|| adSlot == null
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_CLEANER)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_COVER)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_DEFENDER_ONE)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_DEFENDER_TWO)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_BATTERY_ONE)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_BATTERY_TWO)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_BATTERY_THREE)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_BATTERY_FOUR)
				|| adSlot.equals(Constant.AD_SLOT_NAME.SLOT_BATTERY_FIVE)) {
			return false;
		}
		else if (adSlot.equals(Constant.AD_SLOT_NAME.SLOT_RESULT_ONE)) {
			// Result slots open in order as topLimit grows; with topLimit 2, ONE and TWO give true
			// while THREE and FOUR give false.
			show = (topLimit < 1) ? false : true;
		}
		else if (adSlot.equals(Constant.AD_SLOT_NAME.SLOT_RESULT_TWO)) {
			show = (topLimit < 2) ? false : true;
		}
		else if (adSlot.equals(Constant.AD_SLOT_NAME.SLOT_RESULT_THREE)) {
			show = (topLimit < 3) ? false : true;
		}
		else if (adSlot.equals(Constant.AD_SLOT_NAME.SLOT_RESULT_FOUR)) {
			show = (topLimit < 4) ? false : true;
		}
		// Any slot not named above falls through with false.
		return show;
	}
}
