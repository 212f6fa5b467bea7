/*
 * CPU pop card that lists processes with their icon, name and CPU share, under a message built
 * from a title and a group text. prepareData makes the highlighted title and also sets detailTitle
 * and detailDesc, which DetailWrapperPopCard shows in its detail block. bindViews fills this
 * card's own layout and process list. A click opens either the cooling screen or a result screen,
 * depending on how long ago the last cool ran.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.ProcessInfoBean;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.cm.clnlib.push.model.notify.BaseShow;
import com.google.android.gms.cl.manager.SensorManager;

import app.core.CleanerApp;
import app.cooler.CpuCoolerActivity;
import app.process.ScanResultActivity;

import java.util.List;

public class ProcessListPopCard extends BasePopupCard {
    private List<ProcessInfoBean> processes;
    private RecyclerView recyclerView;
    /**
     * Group text joined after the title in both the plain and the highlighted message; it also
     * becomes detailDesc.
     */
    private String detail;
    private String title;

    public ProcessListPopCard(Context context, String titleInfo, String currentGroup, List<ProcessInfoBean> processes) {
        super(context);
        this.processes = processes;
        this.detail = currentGroup;
        this.title = titleInfo;
    }

    @Override
    public void onClick() {
        super.onClick();
        long start = PrefsHelper.getInstance().getLong(PrefsHelper.PrefKey.cpuCoolTime, 0L);
        // If the stored cool time is more than 300,000 ms ago, or none is stored (0), the cooler
        // starts; a cool 3 minutes ago leads to the result screen instead.
        if (System.currentTimeMillis() - start > 5 * 60 * 1000) {
            Intent intent = new Intent(context, CpuCoolerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(
                    Constant.IntentAction.INTNT_TYPE,
                    Constant.IntentAction.INTNT_TYPE_CARD_CLICK);
            intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            context.startActivity(intent);
            // overridePendingTransition(0, 0) removes the opening animation, which is possible
            // only when context is an Activity; other contexts keep the default transition.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } else {
            Intent intent = new Intent(context, ScanResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromDialog);
            // The result screen receives the CPU cooler type, the current temperature from
            // SensorManager.getCpuTemp, a drop of 0 and DoneWithType EMPTY.
            intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.CPU_COOLER);
            intent.putExtra(Constant.ProcessKey.CpuClean.CPUTempRature, SensorManager.getCpuTemp());
            intent.putExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, 0);
            intent.putExtra(Constant.ProcessKey.DoneWithType, Constant.DoneWithType.EMPTY);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public String getPopKey() {
        return BasePopChecker.PopPrefKeys.cpuCool;
    }

    @Override
    void bindViews() {
        super.bindViews();
        // The resource prefix is followed directly by title and detail, with no separator added
        // between them.
        String message = context.getString(R.string.popcard_cpu_status_process) + title +
                detail;

        TextView txtMessage = (TextView) rootView.findViewById(R.id.txt_message);
        txtMessage.setText(message);
        Button btnPrimary = (Button) rootView.findViewById(R.id.btn_primary);
        btnPrimary.setText(R.string.pop_scan_btn);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ProcessListAdapter adapter = new ProcessListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void prepareData() {
        super.prepareData();
        String template = PopStrings.processTemplate;
        String notifyTitle = PopStrings.processNotifyTitle;
        String buttonText = PopStrings.processButton;

        // Title and detail together replace the "###" placeholder. For example, template "Close
        // ### now" with title "3" and detail " apps" gives start 6, end 12, raw "Close 3 apps
        // now", and "3 apps" highlighted.
        String replace = title + detail;

        int start = template.indexOf("###");

        if (TextUtils.isEmpty(replace)) {
            replace = "";
        }
        // end comes from the template index; this holds for raw because the text before the
        // placeholder is unchanged.
        int end = start + replace.length();

        String raw = template.replace("###", replace);
        // With no placeholder present, the whole message is highlighted.
        if (start < 0) {
            start = 0;
            end = raw.length();
        }
        SpannableStringBuilder titleText = SpannableHelper.highlight(context, raw, start, end, context.getResources().getColor(R.color.pop_highlight_text));

        showData = new BaseShow.ShowData();
        showData.title = titleText;
        showData.subTitle = notifyTitle;
        showData.fakeStyle = BaseShow.FakeStyle.NOTIFY;
        showData.iconRes = R.drawable.garbage;
        showData.buttonText = buttonText;
        // A non-empty detailTitle makes DetailWrapperPopCard show its detail block; detailDesc
        // supplies the text inside it.
        showData.detailTitle = title;
        showData.detailDesc = detail;
    }

    @Override
    void inflateLayout() {
        super.inflateLayout();
        rootView = LayoutInflater.from(context).inflate(R.layout.i_popcard_process, null);
    }

    @Override
    public View buildView() {
        super.buildView();
        return rootView;
    }

    class ProcessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Read once when the adapter is created and used as the format string for each process's
         * CPU value.
         */
        private String zeroText = context.getResources().getString(R.string.zero_percent);

        public ProcessViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.i_image_detial, viewGroup, false);
            return new ProcessViewHolder(view);
        }

        public void bindHolder(final ProcessViewHolder holder, int position) {

            // The icon is loaded by package name through the package manager; the name and CPU
            // value come from the same list entry.
            SizeFormatter.loadAppIcon(CleanerApp.getInstance(), processes.get(position).getpName(), CleanerApp.getInstance().getPackageManager(), holder.icon);
            holder.nameText.setText(processes.get(position).getAppName());
            // The placeholder in the zero_percent resource must suit the type getPecentCPU
            // returns, or String.format throws.
            holder.cpuText.setText("CPU:" + String.format(zeroText, processes.get(position).getPecentCPU()));

            // the third row is the last one and gets no divider
            if (position == 2) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // A null process list shows no rows instead of failing.
            return processes == null ? 0 : processes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because createHolder is the only source of holders for this adapter.
            bindHolder((ProcessViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        class ProcessViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;

            private TextView nameText;

            private TextView cpuText;

            private View divider;

            public ProcessViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                nameText = (TextView) itemView.findViewById(R.id.title);
                cpuText = (TextView) itemView.findViewById(R.id.desciption);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }
}
