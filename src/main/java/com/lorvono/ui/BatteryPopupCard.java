/*
 * Battery pop-up card that titles itself with the current battery level and, when clicked, opens
 * either the battery saver or a results screen. prepareData builds a NOTIFY-style showInfo with
 * the level highlighted. bindViews writes countText into the card text and fills the icon,
 * description and buttons. onClick picks the screen by the battery time stamp in PrefsHelper.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.BatteryBean;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.cm.clnlib.push.model.notify.BaseShow;

import app.core.CleanerApp;

import java.util.List;

import app.process.ScanResultActivity;

import app.battery.BatterySaverActivity;

public class BatteryPopupCard extends BasePopupCard {

    /**
     * Put in place of every "###" in the card text; null or empty becomes "" before use.
     */
    String countText = "";
    List<BatteryBean> batteryList;

    public BatteryPopupCard(Context context, String countText, List<BatteryBean> batteryList) {
        super(context);
        this.countText = countText;
        this.batteryList = batteryList;
    }

    @Override
    public void onClick() {
        super.onClick();

        // 3 * 60 * 1000 = 180000 ms. The saver opens when more than three minutes have passed
        // since the stored battery time, or when no time is stored, since the default is 0.
        // Otherwise the results screen opens with the stored settings.
        if (System.currentTimeMillis() - (long) PrefsHelper.getInstance().getValue(PrefsHelper.BatteryPref.lastTimeKey, 0l) > 3 * 60 * 1000) {
            Intent saverIntent = new Intent(context, BatterySaverActivity.class);
            saverIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
            saverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(saverIntent);
        } else {
            Intent i = new Intent(context, ScanResultActivity.class);
            i.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            // times.get(0) and get(1) are read as hour and minute, so the list needs at least two
            // entries.
            List<Integer> times = BatterySettings.getSaveTime(context);
            i.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.BATTERY);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(Constant.ProcessKey.Battery.BatteryScanType, 0);
            i.putExtra(Constant.ProcessKey.Battery.SaveTimeHour, times.get(0));
            i.putExtra(Constant.ProcessKey.Battery.SaveTimeMinute, times.get(1));
            i.putExtra(Constant.ProcessKey.Battery.PhoneTimeOn, BatterySettings.getPhoneTimeOn(context));
            i.putExtra(Constant.ProcessKey.Battery.WifiTimeOn, BatterySettings.getWifiTimeOn(context));
            i.putExtra(Constant.ProcessKey.Battery.VidioTimeOn, BatterySettings.getVideoTimeOn(context));
            context.startActivity(i);
        }
    }

    @Override
    public String getPopKey() {
        return BasePopChecker.PopPrefKeys.batteryKey;
    }

    @Override
    void bindViews() {
        super.bindViews();
        String cardText = PopStrings.batteryCardText;
        // TextUtils.isEmpty also catches null, which String.replace would reject with a
        // NullPointerException.
        if (TextUtils.isEmpty(countText)) {
            countText = "";
        }
        // String.replace swaps every occurrence, e.g. countText "5" turns "### apps" into "5
        // apps".
        cardText = cardText.replace("###", countText);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.pop_icon);
        // Icon and description come from showInfo, so prepareData must have run first, as
        // buildView ensures. The title shows the card text rather than showInfo.title.
        imageView.setImageResource(showInfo.iconRes);

        TextView cardTextTextView = (TextView) rootView.findViewById(R.id.pop_title);
        cardTextTextView.setText(cardText);

        TextView secondaryTextTextView = (TextView) rootView.findViewById(R.id.pop_desc);
        secondaryTextTextView.setText(showInfo.description);

        secondaryButton.setText(R.string.main_list_booster_title);
        primaryButton.setText(R.string.three_init_oneclickboost);

        showPopAd();
    }

    @Override
    public void prepareData() {
        // The level is scaled by 100 and truncated toward zero, so 0.456 becomes 45.
        int batteryPercent = (int) (BatteryInfo.getInstance(CleanerApp.getAppContext()).getLevel() * 100f);
        String fillString = batteryPercent + "%" + PopStrings.batteryFillSuffix;

        String tipsStr = PopStrings.batteryTips;

        String secondStr = PopStrings.batterySubtitle;

        // The highlight runs from the start to the first space. With "45%" followed by a suffix
        // that begins with a space, only "45%" is coloured.
        int index = fillString.indexOf(" ");
        SpannableStringBuilder spannableStringBuilder = SpannableHelper.highlight(context, fillString, 0, index, context.getResources().getColor(R.color.light_blue_two));
        // Each call replaces showInfo with a new object instead of updating the old one.
        showInfo = new BaseShow.ShowInfo();
        showInfo.style = BaseShow.FakeStyle.NOTIFY;
        showInfo.title = spannableStringBuilder;
        showInfo.description = tipsStr;
        showInfo.iconRes = R.drawable.scn_ic_pop_battery;
        showInfo.subtitle = secondStr;
        // Number and unit are stored separately, e.g. value "45" and unit "%".
        showInfo.value = batteryPercent + "";
        showInfo.unit = "%";
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

    }

    @Override
    void inflateLayout() {
        super.inflateLayout();
        // Inflated with no parent, so the root view gets no parent layout params until it is added
        // to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_pop_card, null);
    }

    @Override
    public View buildView() {
        super.buildView();
        return rootView;
    }
}
