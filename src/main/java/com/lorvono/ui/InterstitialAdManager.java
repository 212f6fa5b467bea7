/*
 * Holds the interstitial ad settings from the app config and keeps a per-day show counter current.
 * getInstance creates the single instance on first use, loads the config and then applyConfig
 * copies the show interval and availability into fields. recordDailyShow compares the stored show
 * date with today through PrefsHelper.
 */
package com.lorvono.ui;

import android.view.ViewGroup;

import com.cm.clnlib.config.jsonbean.AppConfigBean;

import app.core.CleanerApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InterstitialAdManager {

	private static InterstitialAdManager instance = null;
	/**
	 * Static, so it is shared at class level; applyConfig sets it, otherwise it stays 0.
	 */
	private static int showInterval = 0;

	private DateFormat dayFormat;
	private AppConfigBean.AdConfigBean adConfig;

	private ViewGroup adContainer;
	private boolean available;

	public InterstitialAdManager() {
		this.dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.adConfig = null;

		this.adContainer = null;
		this.available = true;
	}

	public static InterstitialAdManager getInstance( ) {
		if (instance == null) {
			instance = new InterstitialAdManager();
			instance.loadConfig();
			instance.applyConfig();
		}
		return instance;
	}

	/**
	 * Always stores today's date, but resets the show count only when the stored date is at least
	 * one day in the past, so the count carries over within a day.
	 */
	public void recordDailyShow( ) {
		long daysSinceShow = TimeUtil.daysSince(PrefsHelper.getInstance().getHlgShowDate());
		if (daysSinceShow > 0) {
			PrefsHelper.getInstance().setHlgShowDate(dayFormat.format(new Date()));
			PrefsHelper.getInstance().resetHlgShowCount();
		}
		else {
			PrefsHelper.getInstance().setHlgShowDate(dayFormat.format(new Date()));
		}
	}

	/**
	 * On an exception adConfig stays null, applyConfig then does nothing and the defaults
	 * (interval 0, available true) remain.
	 */
	public void loadConfig() {
		try {
			this.adConfig = AppConfig.getConfig(CleanerApp.getAppContext()).adConfigBean;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getHlgAdConfig is read without a null check.
	 */
	public void applyConfig() {
		if (adConfig != null) {
			showInterval = adConfig.getHlgAdConfig().getShowInterval();
			available = adConfig.getHlgAdConfig().isAvailable();
		}
	}
}
