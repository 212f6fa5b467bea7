/*
 * Presents a list of HistoryBean entries as a pop card, with a title giving the number of entries
 * and one row per entry showing its icon, name and post time. The count text is built once in the
 * constructor and reused in two places: bindViews puts it in the title, and prepareData copies it
 * into the subTitle that wrapper cards display. The adapter reads the card's history list
 * directly, so the rows follow the list that was passed in.
 */
package com.lorvono.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.cm.clnlib.push.model.notify.BaseShow;
import com.notice.intercept.mvp.model.data.HistoryBean;

import app.process.ScanResultActivity;
import app.core.CleanerApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryPopCard extends BasePopupCard {
    RecyclerView recyclerView;
    /**
     * Filled once in the constructor from the history size; later changes to the list do not
     * update it.
     */
    String countText = "";
    List<HistoryBean> history;
    HistoryAdapter adapter;

    /**
     * history must be non-null because its size is read here; an empty list gives a count of 0 and
     * an empty row list.
     */
    public HistoryPopCard(Context context, List<HistoryBean> history) {
        super(context);
        this.history = history;
        int historyCount = this.history.size();
        // The count is passed as a String, so the resource's placeholder must accept a string
        // argument; 5 entries fill it with "5".
        countText = String.format(CleanerApp.getAppContext().getResources().getString(R.string.usage_history_pop_title),
                historyCount + "");
    }

    @Override
    public void onClick() {
        super.onClick();
        if (ForegroundChecker.isForeground(context) && ForegroundChecker.canStartFrom(CleanerApp.getAppContext(),
                Constant.ProcessKey.ProcessTypeFromSource.fromsidebar,
                ScanResultActivity.class.getName())) {
        }
    }

    @Override
    public String getPopKey() {
        return BasePopChecker.PopPrefKeys.usageHistory;
    }

    @Override
    void bindViews() {
        super.bindViews();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.app_list);
        TextView title = (TextView) rootView.findViewById(R.id.txt_message);
        title.setText(countText);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // These button fields are not assigned in this class, so they depend on super.bindViews
        // having run first; secondary gets the quit label and primary the clean-detail label.
        secondaryButton.setText(R.string.btn_quit);
        primaryButton.setText(R.string.btn_clean_detile);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public void prepareData() {
        // A fresh ShowData replaces any earlier one; this icon, subtitle and button label are what
        // wrapper cards show for this pop.
        showData = new BaseShow.ShowData();
        showData.subTitle = countText;
        showData.iconRes = R.drawable.hot_1;
        showData.buttonText = CleanerApp.getInstance().getResources().getString(R.string.btn_clean_detile);
    }

    @Override
    void inflateLayout() {
        super.inflateLayout();
        rootView = LayoutInflater.from(context).inflate(R.layout.i_popcard_history, null);
    }

    @Override
    public View buildView() {
        super.buildView();
        return rootView;
    }

    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return history.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HistoryBean item = history.get(position);
            // The cast holds because onCreateViewHolder only ever creates HistoryViewHolder
            // instances.
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            viewHolder.icon.setImageDrawable(item.getDrawable(context));
            // Formats in the device's default time zone with no date part, so an entry posted at
            // 2:05:09 PM local time shows as 14:05:09.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String timeStr = sdf.format(new Date(item.getPostTime()));
            viewHolder.timeText.setText(timeStr);
            viewHolder.titleText.setText(item.getName(context));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = inflater.inflate(R.layout.i_image_detial, viewGroup, false);
            return new HistoryViewHolder(itemView);
        }


        class HistoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView titleText;
            public TextView timeText;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                titleText = (TextView) itemView.findViewById(R.id.title);
                timeText = (TextView) itemView.findViewById(R.id.desciption);
                // The time colour is set once per holder, so a recycled holder keeps it through
                // every rebind.
                timeText.setTextColor(context.getResources().getColor(R.color.history_time_text));
            }
        }
    }
}
