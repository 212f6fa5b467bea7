/*
 * Builds a settings screen of three toggle rows and binds each row's checkbox to a boolean in
 * PrefsHelper. getSetItem lists the rows in display order. setItemAction receives an inflated row
 * with its item and matches on the item's title resource to decide which preference that checkbox
 * reads and writes. Title ids therefore act as the link between the two methods.
 */
package app.settings;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.R;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.SettingsBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends SettingsBaseActivity {
    private PrefsHelper settings;

    public SettingsFragment() {
        // One PrefsHelper instance is taken at construction and shared by every checkbox listener.
        settings = PrefsHelper.getInstance();
    }

    @Override
    public String getTitleText() {
        return (getResources().getString(R.string.setting_title));
    }

    @Override
    public void initContentView() {

    }

    @Override
    public List<AppEntity.AppSetItem> getSetItem() {
        List<AppEntity.AppSetItem> items = new ArrayList<>();
        // All three rows use -1, no gap and an empty string. Only the final flag differs: true for
        // rows 1 and 2, false for row 3.
        AppEntity.AppSetItem item = AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLECHECK,
                AppEntity.GapType.NONE, R.string.setting_item_1_title, R.string.setting_item_1_desc, "", true);
        items.add(item);

        item = AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLECHECK, AppEntity.GapType.NONE,
                R.string.setting_item_2_title, R.string.setting_item_2_desc, "", true);
        items.add(item);

        item = AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLECHECK, AppEntity.GapType.NONE,
                R.string.setting_item_3_title, R.string.setting_item_3_desc, "", false);
        items.add(item);

        return items;
    }

    @Override
    public void setItemAction(LinearLayout item, AppEntity.AppSetItem setItem) {
        // Every row layout must contain set_item_checkbox, and the cast requires it to be a
        // CheckBox.
        final CheckBox box = (CheckBox) (item.findViewById(R.id.set_item_checkbox));
        // If a title id in getSetItem changes without a matching case here, that row's checkbox
        // shows its default state and saves nothing.
        switch (setItem.mTitleId)
        {
            case R.string.setting_item_3_title:
                // The stored value is set before the listener is attached, so restoring the state
                // does not write it back.
                box.setChecked(settings.isThirdOptionEnabled());
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setThirdOptionEnabled( isChecked);
                    }
                });
                break;
            case R.string.setting_item_2_title:
                box.setChecked(settings.isSecondOptionEnabled());
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setSecondOptionEnabled( isChecked);
                    }
                });
                break;
            // This last case has no break, but nothing follows it, so control simply leaves the
            // switch.
            case R.string.setting_item_1_title: {
                box.setChecked(settings.isFirstOptionEnabled());
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setFirstOptionEnabled( isChecked);
                    }
                });
            }
        }


    }
}
