/*
 * Renders a single action card whose title colour and click behaviour depend on the CommonCardData
 * type. bind fills the inflated layout and routes the root view, the action icon and the button to
 * onCardAction. That method first reports an analytics result mapped from the type. It then, per
 * type, opens the clean screen, installs a promoted app, starts ResultActivity or opens a web
 * link. createView must run before bind, since bind reads rootView, and bind sets titleView, which
 * applyTitleColor needs.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.view.card.model.CommonCardData;
import com.cm.clnlib.LibConstants;
import com.valbelix.sty.R;

import app.lock.ui.ResultActivity;

public class CommonCard extends BaseCard<CommonCardData> {
    private Context context3;

    private TextView titleView;

    public CommonCard(Context context, CommonCardData data) {
        super(context, data);
        this.context3 = context;
    }

    /**
     * Maps the card type to the analytics result reported on each action; a type that gets no
     * assignment in the chain, including any unlisted type, reports NONE.
     */
    private LibConstants.AnalyseDealResultEnum toAnalyseResult(CommonCardData.CommonCardType cardType) {
        LibConstants.AnalyseDealResultEnum result = LibConstants.AnalyseDealResultEnum.NONE;
        if (cardType == CommonCardData.CommonCardType.FACEBOOK) {
            result = LibConstants.AnalyseDealResultEnum.FACEBOOK;
        } else if (cardType == CommonCardData.CommonCardType.POWWERSAVE) {
            result = LibConstants.AnalyseDealResultEnum.SUPO_BATTERY;
        } else if (cardType == CommonCardData.CommonCardType.COOLDOWN) {
            result = LibConstants.AnalyseDealResultEnum.SUPO_CLEAN;
        } else if (cardType == CommonCardData.CommonCardType.PHONEBOOSTER) {
        } else if (cardType == CommonCardData.CommonCardType.PROTECTION) {
            result = LibConstants.AnalyseDealResultEnum.APPLOCK_GUIDE;
        }
        return result;
    }

    /**
     * Reads colours through context3 resources; types not listed keep the layout's own text
     * colour. Must run after bind has found titleView.
     */
    private void applyTitleColor() {
        switch (data.getType()) {
            case PROTECTION:
                titleView.setTextColor(context3.getResources().getColor(R.color.common_card_protection));
                break;
            case POWWERSAVE:
                titleView.setTextColor(context3.getResources().getColor(R.color.common_card_powersave));
                break;
            case COOLDOWN:
                titleView.setTextColor(context3.getResources().getColor(R.color.common_card_cooldown));
                break;
            case PHONEBOOSTER:
                titleView.setTextColor(context3.getResources().getColor(R.color.common_card_booster));
                break;
            case FACEBOOK:
                titleView.setTextColor(context3.getResources().getColor(R.color.common_card_facebook));
                break;
            default:
                break;
        }
    }

    /**
     * Runs for any of the three click targets, so the analytics report and the action happen once
     * per click, whichever view was tapped. onActionDone runs after the switch for every type,
     * including types with no case.
     */
    private void onCardAction() {
        Analytics.report(toAnalyseResult(data.getType()));
        switch (data.getType()) {
            case PHONEBOOSTER:
                CleanNavigator.navigateTo(context3, AppConfig.getInstance(context3).guidClean);
                break;
            case POWWERSAVE:
                AdManager.getInstance().installPromotedApp(context3, LibConstants.PromoteApp.POWER_SAVE);
                break;
            case COOLDOWN:
                AdManager.getInstance().installPromotedApp(context3, LibConstants.PromoteApp.COOL_DOWN);
                break;
            // Updates the guide preferences before starting ResultActivity, and tags the launch
            // with the fromResultCommonCard source extra.
            case PROTECTION: {
                PrefsHelper.getInstance().setGuideShown(true);
                PrefsHelper.getInstance().clearGuideCache();
                PrefsHelper.getInstance().saveGuideState();
                Intent intent = new Intent(context3, ResultActivity.class);
                intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromResultCommonCard);
                context3.startActivity(intent);
            }
            break;
            case FACEBOOK: {
                // Uses a generic VIEW intent with the configured link as data, so whichever
                // installed app handles that URI shows it.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(AppConfig.getInstance(context3).getProtocolUrl().getGuidFacebook());
                intent.setData(content_url);
                context3.startActivity(intent);
            }
            break;
        }
        onActionDone();
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void onActionDone() {

    }

    @Override
    protected void inflateView(ViewGroup parent) {
        // Inflates without attaching to the parent, which only supplies layout parameters; the
        // caller adds the returned rootView itself.
        rootView = inflater.inflate(R.layout.card_common, parent, false);
    }

    @Override
    public void bind() {
        // Keeps the title in a field because applyTitleColor sets its colour right after.
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(data.getButtonText());
        applyTitleColor();
        ((TextView) rootView.findViewById(R.id.card_summary)).setText(data.getSummary());
        ((Button) rootView.findViewById(R.id.card_button)).setText(data.getTitle());
        ((ImageView) rootView.findViewById(R.id.item_icon)).setImageResource(data.getRank());
        ((ImageView) rootView.findViewById(R.id.card_action_icon)).setImageResource(data.getCount());
        ((ImageView) rootView.findViewById(R.id.card_action_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardAction();
            }
        });
        // Like the action icon above and the button below, the whole card calls onCardAction, so
        // all three share one handler.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardAction();
            }
        });
        ((Button) rootView.findViewById(R.id.card_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardAction();
            }
        });
    }
}
