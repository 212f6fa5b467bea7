/*
 * Pop card that invites a rescan for one scan result. It shows the result's label and formatted
 * size, and a click opens MainActivity with the rescan intent type. prepareData builds the
 * highlighted title, with the label put into the template, for wrapper views. bindViews fills this
 * card's own layout from the result and the PopStrings texts.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.cm.clnlib.push.model.notify.BaseShow;

import app.ui.main.home.MainActivity;

public class RescanPopCard extends BasePopupCard {
    /**
     * Fixed message text taken from PopStrings in the constructor and shown in txt_message.
     */
    String title = "";
    ScanResultItem scanResult;

    public RescanPopCard(Context context, ScanResultItem result) {
        super(context);
        scanResult = result;
        title = PopStrings.rescanTitle;
    }

    @Override
    public void onClick() {
        super.onClick();
        // NEW_TASK allows the start from a non-Activity context; MainActivity receives both the
        // dialog source and the rescan type.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
        intent.putExtra(Constant.IntentAction.INTNT_TYPE, Constant.IntentAction.INTNT_TYPE_RESCAN);
        context.startActivity(intent);
    }

    @Override
    public String getPopKey() {
        return BasePopChecker.PopPrefKeys.rescan;
    }

    @Override
    void bindViews() {
        super.bindViews();
        TextView txtMessage = (TextView) rootView.findViewById(R.id.txt_message);
        txtMessage.setText(title);
        secondaryButton.setText(R.string.btn_quit);
        primaryButton.setText(PopStrings.rescanButton);
        TextView pkgName = (TextView) rootView.findViewById(R.id.pkgName);
        pkgName.setText(scanResult.getLabel());
        TextView pkgSize = (TextView) rootView.findViewById(R.id.desciption);
        // getSize must return a decimal number as a string, or Long.parseLong throws
        // NumberFormatException; the number and the unit are formatted separately and joined.
        pkgSize.setText(SizeFormatter.formatNumber(Long.parseLong(scanResult.getSize())) + SizeFormatter.formatUnit(Long.parseLong(scanResult.getSize())));
        TextView titleBottom = (TextView) rootView.findViewById(R.id.title_bottom);
        titleBottom.setText(PopStrings.rescanFooter);
    }

    @Override
    public void prepareData() {
        String buttonText = PopStrings.rescanButton;
        String notifyTitle = PopStrings.rescanNotifyTitle;

        String template = PopStrings.rescanTemplate;

        // A null or empty label becomes "", so the placeholder is simply removed from the title.
        String replace = scanResult.getLabel();

        int start = template.indexOf("%s");

        if (TextUtils.isEmpty(replace)) {
            replace = "";
        }
        int end = start + replace.length();

        String raw = template.replace("%s", replace);
        if (start < 0) {
            start = 0;
            end = template.length();
        }

        // Uses highlightTitle with the pop_highlight_title colour, while the junk and process
        // cards use highlight with pop_highlight_text.
        SpannableStringBuilder title = SpannableHelper.highlightTitle(context, raw, start, end, context.getResources().getColor(R.color.pop_highlight_title));

        showData = new BaseShow.ShowData();
        showData.fakeStyle = BaseShow.FakeStyle.NOTIFY;
        showData.title = title;
        showData.subTitle = notifyTitle;
        showData.iconRes = R.drawable.miao;
        showData.buttonText = buttonText;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    void inflateLayout() {
        super.inflateLayout();
        rootView = LayoutInflater.from(context).inflate(R.layout.v_popcard_rescan, null);
    }

    @Override
    public View buildView() {
        super.buildView();
        return rootView;
    }

}
