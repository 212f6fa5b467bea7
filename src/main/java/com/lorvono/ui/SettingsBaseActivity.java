/*
 * Builds a settings screen from a list of item descriptions that subclasses supply. onCreate sets
 * the layout, stores this activity in context and activity, sets up the toolbar, and lets the
 * subclass prepare with initContentView. populateItems then asks getSetItem for the items. Each
 * item becomes a row through buildItemView, which picks a layout by item type, adds it to
 * rows_container and fills title, description and icon, after which setItemAction lets the
 * subclass wire the row. rebuildItems empties the container and runs the same two steps again.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.sty.Iface.SettingInterface;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.R;

import java.util.List;

/**
 * Setting base
 */
public abstract class SettingsBaseActivity extends ThemedBaseActivity implements SettingInterface {

    protected Activity activity;
    public Context context;

    protected List<AppEntity.AppSetItem> items = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // context must be set before populateItems, because buildItemView gets its LayoutInflater
        // from it.
        context = this;
        activity = this;

        initHeadView();

        initContentView();

        populateItems();

    }

    /**
     * init title
     */
    @Override
    public void initHeadView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleText());
        // setSupportActionBar must come before getSupportActionBar, which otherwise has no toolbar
        // to put the back icon on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    protected boolean isHaveToolbar() {
        // Returning true makes ThemedBaseActivity.setContentView set the layout directly, without
        // adding its status-bar spacer.
        return true;
    }

    /**
     * Inflates the row for the given item and adds it to the rows container.
     */
    private LinearLayout buildItemView(final AppEntity.AppSetItem item) {

        // Rows are appended in call order, so the list order from getSetItem is the on-screen
        // order.
        LinearLayout rowsContainer = (LinearLayout) findViewById(R.id.rows_container);
        rowsContainer.setVerticalScrollBarEnabled(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout itemView = null;

        //gap view
        switch (item.mGapType) {
            case NONE:
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle_gap_view, null);
                break;
            case GPAGROUP:
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle_gap_view1, null);
                break;
            case GAPLINE:
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle_gap_view2, null);
                break;
            default:
                break;
        }

        //content view
        switch (item.mType) {
            // TOGGLETEMP rows use an ImageView as the switch; their state lives in ScanManager,
            // not in the view.
            case TOGGLETEMP: {
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle_temp, null);
                itemView.findViewById(R.id.id_card_bg).setBackgroundResource(R.drawable.setting_toggle_bg);
                TextView title = (TextView) itemView.findViewById(R.id.setting_title);
                title.setText(item.mTitleId);

                final ImageView toggleIcon = (ImageView) itemView.findViewById(R.id.setting_toggle_button);
                if(toggleIcon != null) {
                    toggleIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the stored flag, then reads it back to pick the on or off
                            // image.
                            ScanManager.getInstance().setTempToggleOn(!ScanManager.getInstance().isTempToggleOn());
                            if(ScanManager.getInstance().isTempToggleOn()) {
                                toggleIcon.setImageResource(R.drawable.toggleon);
                            } else {
                                toggleIcon.setImageResource(R.drawable.toggleoff);
                            }
                        }
                    });
                    // Shows the current stored state when the row is first built.
                    if(ScanManager.getInstance().isTempToggleOn()) {
                        toggleIcon.setImageResource(R.drawable.toggleon);
                    } else {
                        toggleIcon.setImageResource(R.drawable.toggleoff);
                    }
                }

            }break;

            case TOGGLE: {
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle, null);
                itemView.findViewById(R.id.id_card_bg).setBackgroundResource(R.drawable.setting_toggle_bg);
                TextView title = (TextView) itemView.findViewById(R.id.setting_title);
                SwitchCompat switchCompat = (SwitchCompat) itemView.findViewById(R.id.setting_toggle_button);

                title.setText(item.mTitleId);

                if (item.mIconId < 0) {
                    itemView.findViewById(R.id.setting_icon).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(R.id.setting_icon).setVisibility(View.GONE);
                    ((ImageView) itemView.findViewById(R.id.setting_icon)).setImageResource(item.mIconId);
                }

                TextView detail = (TextView) itemView.findViewById(R.id.setting_description);
                // A negative message id means no description; otherwise it is used as a string
                // resource id.
                if (item.mMessage < 0){
                    detail.setVisibility(View.GONE);
                }else {
                    detail.setText(item.mMessage);
                }

                // For language code "el" (Greek) the description size is replaced by a dimension
                // resource, given in pixels as getDimension returns them.
                if("el".equals(SizeFormatter.getLanguage(context))) {
                    detail.setTextSize(TypedValue.COMPLEX_UNIT_PX
                            , context.getResources().getDimension(R.dimen.enh_setting_title_notice_fontsize));
                }
            }
           break;

            case TOGGLECHECK:
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle_checkbox, null);
                itemView.findViewById(R.id.id_card_bg).setBackgroundResource(R.drawable.setting_toggle_bg);
                TextView title = (TextView) itemView.findViewById(R.id.setting_title);
                TextView detail = (TextView) itemView.findViewById(R.id.setting_description);

                if (item.mMessage < 0) {
                    detail.setVisibility(View.GONE);
                } else {
                    detail.setText(item.mMessage);
                }

                if (item.mIconId < 0) {
                    itemView.findViewById(R.id.setting_icon).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(R.id.setting_icon).setVisibility(View.GONE);
                    ((ImageView) itemView.findViewById(R.id.setting_icon)).setImageResource(item.mIconId);
                }

                if("el".equals(SizeFormatter.getLanguage(context))) {
                    detail.setTextSize(TypedValue.COMPLEX_UNIT_PX
                            , context.getResources().getDimension(R.dimen.enh_setting_title_notice_fontsize));
                }

                break;

            case MORE: {
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle_more, null);
                itemView.findViewById(R.id.id_card_bg).setBackgroundResource(R.drawable.setting_toggle_bg);
                TextView title2 = (TextView) itemView.findViewById(R.id.setting_title);
                TextView detailMore = (TextView) itemView.findViewById(R.id.setting_description_more);

                if (item.mIconId < 0) {
                    itemView.findViewById(R.id.setting_icon).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(R.id.setting_icon).setVisibility(View.GONE);
                    ((ImageView) itemView.findViewById(R.id.setting_icon)).setImageResource(item.mIconId);
                }

                TextView detailView = (TextView) itemView.findViewById(R.id.setting_description);
                if (item.mMessage < 0) {
                    detailView.setVisibility(View.GONE);
                } else {
                    detailView.setText(item.mMessage);
                }

                // An empty or null mDesc hides the extra text and the more marker with INVISIBLE,
                // so they keep their space in the row.
                if (TextUtils.isEmpty(item.mDesc)) {
                    itemView.findViewById(R.id.setting_description_more).setVisibility(View.INVISIBLE);
                    itemView.findViewById(R.id.more).setVisibility(View.INVISIBLE);
                } else {
                    itemView.findViewById(R.id.more).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.setting_description_more).setVisibility(View.VISIBLE);
                    ((TextView) itemView.findViewById(R.id.setting_description_more)).setText(item.mDesc);
                }

                if ("el".equals(SizeFormatter.getLanguage(context))) {
                    detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                            , context.getResources().getDimension(R.dimen.enh_setting_title_notice_fontsize));
                }
            }
            break;

            case MIDTEXT: {
                // Text rows only get a title, which the shared code after the switch sets.
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_text, null);
                View bg = itemView.findViewById(R.id.id_card_bg);
                TextView titleTxt = (TextView) itemView.findViewById(R.id.setting_title);
            }
            break;

            case NORMALTEXT: {
                itemView = (LinearLayout) inflater.inflate(R.layout.setting_toggle_normal_text, null);
                View bg = itemView.findViewById(R.id.id_card_bg);
                TextView titleTxt = (TextView) itemView.findViewById(R.id.setting_title);
            }
            break;

            default:
                itemView = null;
                break;
        }

        // The row is added before the shared title and bottom handling below, which apply to every
        // type.
        rowsContainer.addView(itemView);

        // A negative title id hides the title. Otherwise the title is set here again, replacing
        // any text set inside the switch.
        if (item.mTitleId < 0) {
            itemView.findViewById(R.id.setting_title).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.setting_title).setVisibility(View.VISIBLE);
            TextView titleTxt = (TextView) itemView.findViewById(R.id.setting_title);
            titleTxt.setText(item.mTitleId);
        }

        // Disabled items lose the id_card_bottom view, and GONE also removes its space.
        if (!item.mEnable) {
            itemView.findViewById(R.id.id_card_bottom).setVisibility(View.GONE);
        }

        return itemView;
    }

    public void rebuildItems(){
        //remove all rows
        final LinearLayout rowsContainer = (LinearLayout) findViewById(R.id.rows_container);
        // Old rows are removed first, since populateItems only appends.
        rowsContainer.removeAllViews();

        //rebuild items
        initContentView();
        populateItems();
    }

    public void populateItems() {
        // The list is requested again on every build and kept in items; a null list adds no rows.
        items = getSetItem();

        if (items != null) {
            for(AppEntity.AppSetItem item : items) {
                // setItemAction gets each row right after it has been built and added.
                setItemAction(buildItemView(item), item);
            }
        }
    }

    @Override
    protected void onThemeSettings() {
        super.onThemeSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's back arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public abstract String getTitleText();

    @Override
    public abstract void initContentView();

    @Override
    public abstract void setItemAction(LinearLayout rowView, AppEntity.AppSetItem item);

    @Override
    public abstract List<AppEntity.AppSetItem> getSetItem();
}
