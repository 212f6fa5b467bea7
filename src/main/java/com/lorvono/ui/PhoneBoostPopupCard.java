/*
 * Phone-boost pop-up card that titles itself with current memory use and, when clicked, opens
 * either the boost screen or a results screen. The constructor reads the app list only to set
 * priority. prepareData computes the memory percentage and builds a NOTIFY-style showInfo with
 * that percentage highlighted. bindViews then fills the icon, title, description and primary
 * button text from it.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.ProcessInfoBean;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.cm.clnlib.push.model.notify.BaseShow;

import app.core.CleanerApp;

import java.util.List;

import app.boost.BoostCleanActivity;

import app.process.ScanResultActivity;

public class PhoneBoostPopupCard extends BasePopupCard {
    public PhoneBoostPopupCard(Context context,List<ProcessInfoBean> installedAppList) {
        super(context);

        // A null or empty list sets priority to 2; otherwise priority keeps whatever value
        // BaseShow gives it.
        if (installedAppList == null || installedAppList.size() <= 0) {
            priority = 2;
        }

    }

    @Override
    public void onClick() {
        super.onClick();

        // 5 * 60 * 1000 = 300000 ms. BoostCleanActivity opens when more than five minutes have
        // passed since the stored boost time, or when none is stored. Otherwise the results screen
        // opens with zero clean space and zero memory.
        if (System.currentTimeMillis() - (long) PrefsHelper.getInstance().getValue(PrefsHelper.BoostPref.lastTimeKey, 0l) > 5 * 60 * 1000) {
            final Intent intentPhoneBoost = new Intent(context, BoostCleanActivity.class);
            intentPhoneBoost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentPhoneBoost.putExtra(Constant.IntentAction.INTNT_TYPE, Constant.IntentAction.INTNT_TYPE_CARD_CLICK);
            intentPhoneBoost.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromDialog);

            context.startActivity(intentPhoneBoost);
        } else {
            Intent i = new Intent(context, ScanResultActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            i.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.PHONE_BOOST);
            i.putExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, 0);
            i.putExtra(Constant.ProcessKey.PhoneBoost.UseMemory, 0);
            context.startActivity(i);

        }
    }

    @Override
    public String getPopKey() {
        return BasePopChecker.PopPrefKeys.boostKey;
    }

    @Override
    void bindViews() {
        super.bindViews();

        ImageView imageView = (ImageView) rootView.findViewById(R.id.pop_icon);
        imageView.setImageResource(showInfo.iconRes);

        TextView cardTextTextView = (TextView) rootView.findViewById(R.id.pop_title);
        cardTextTextView.setText(showInfo.title);

        // The description goes to pop_boost_desc, an id read only by this card, not by the base
        // bindViews.
        TextView descTextView = (TextView) rootView.findViewById(R.id.pop_boost_desc);
        descTextView.setText(showInfo.description);
        // btn_primary is the same view that the base bindViews already stored in primaryButton.
        Button boostButton = (Button) rootView.findViewById(R.id.btn_primary);
        boostButton.setText(R.string.three_init_oneclickboost);

        showPopAd();

    }

    @Override
    public void prepareData() {
        super.prepareData();

        // percent is a float, so the title text shows a decimal, e.g. 62.5 gives "62.5%".
        float percent = AppStateHolder.getInstance().getMemoryUsage();

        // Zero or below triggers a fresh computation. Total 4000 and available 1000 give 3000 *
        // 100.0 / 4000 = 75, cast to int, stored back as 75.0 and shown as "75.0%".
        if (percent <= 0) {
            final long total = SystemInfo.getTotalMemory();
            final long available = MemoryInfo.getAvailableMemory(CleanerApp.getInstance());
            percent = (int) ((total - available) * 100.0F / total);
        }

        String fillString = PopStrings.boostFillText;
        String replacement = percent + "%";
        String tipsStr = PopStrings.boostTips;
        String secondStr = PopStrings.boostSubtitle;

        // start is taken before the replacement, so start + replacement.length() marks exactly the
        // inserted text. With "###" at index 7 and "75.0%", the span is 7 to 12.
        int start = fillString.indexOf("###");
        if(TextUtils.isEmpty(replacement)){
            replacement = "";
        }

        int end = start + replacement.length();

        fillString = fillString.replace("###", replacement);

        // Without "###", indexOf gives -1, and the whole string is highlighted instead.
        if(start<0){
            start = 0;
            end = fillString.length();
        }

        SpannableStringBuilder spannableStringBuilder = SpannableHelper.highlight(context, fillString, start, end, context.getResources().getColor(R.color.light_blue_two));

        // Unlike the battery card, no value or unit is set on this showInfo.
        showInfo = new BaseShow.ShowInfo();
        showInfo.style = BaseShow.FakeStyle.NOTIFY;
        showInfo.title = spannableStringBuilder;
        showInfo.description = tipsStr;
        showInfo.iconRes = R.drawable.scn_ic_pop_cpu;
        showInfo.subtitle = secondStr;
    }

    @Override
    void inflateLayout() {
        super.inflateLayout();
        // This layout must still carry every id that the base bindViews casts and reads.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_pop_phone_boost, null);
    }

    @Override
    public View buildView() {
        super.buildView();
        return rootView;
    }
}
