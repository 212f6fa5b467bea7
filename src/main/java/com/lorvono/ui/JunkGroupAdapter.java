/*
 * Feeds a pinned-header expandable list in which each group is a JunkHeadInfo and each child is
 * one of its AbstractJunkInfo items. Tapping a child toggles that item. Tapping a group row, its
 * check icon or the pinned header selects all of the group's items or clears them. Each toggle
 * refreshes the group's status, redraws the list and notifies the SelectionListener. startCollapse
 * switches the adapter into a mode where every refresh collapses all groups and each group row
 * slides off screen in turn, and group rows show a progress bar until the group's getIsOver flag
 * is true.
 */
package com.lorvono.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.entity.JunkHeadInfo;
import com.valbelix.sty.view.listview.PinnedHeaderExpandableListView;
import com.google.android.gms.cl.data.AbstractJunkInfo;

import app.core.CleanerApp;

import java.util.List;

public class JunkGroupAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
	private Context context;
	private List<JunkHeadInfo> groups;
	private LayoutInflater inflater;
	private PinnedHeaderExpandableListView listView;
	/**
	 * Per-group header state that the list writes through setGroupState and reads back through
	 * getGroupState; positions never set read as 0.
	 */
	private SparseIntArray groupStates = new SparseIntArray();
	/**
	 * Must be called before any group selection click, since those handlers call the listener
	 * without a check.
	 */
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	private SelectionListener listener;
	public interface SelectionListener{
		public void onSelectionChanged();
	}


	public JunkGroupAdapter(List<JunkHeadInfo> groups, Context context, PinnedHeaderExpandableListView listView) {
		super();
		this.groups = groups;
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(this.context);
	}

	private View inflateChildView() {
		return inflater.inflate(R.layout.junk_child_item, null);
	}

	private View inflateGroupView() {
		return inflater.inflate(R.layout.junk_group_item, null);
	}

	@Override
	public int getGroupState(int groupPosition) {
		return groupStates.indexOfKey(groupPosition) >= 0 ? groupStates
				.get(groupPosition) : 0;
	}

	// 根据分组和子项位置返回悬浮头部的状态
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Returns 2 when childPosition is the group's last child, and 0 for the header row of a
		// collapsed group or whenever collapsing; otherwise it returns 1. With 4 children, child 3
		// gives 2 and child 1 gives 1. A group with no children gives 2 even for childPosition -1.
		return (childPosition == (this.getChildrenCount(groupPosition) - 1)) ? 2
				: ((childPosition == -1 && !listView
						.isGroupExpanded(groupPosition)) || collapsing ? 0 : 1);
	}
	
	/**
	 * Once set by startCollapse it stays set in this adapter, so later refreshes and group views
	 * also collapse and slide.
	 */
	private boolean collapsing = false;
	
	/**
	 * Sets the flag before refreshing, so the overridden notifyDataSetChanged collapses every
	 * group and the rebuilt group views start their slide animations.
	 */
	public void startCollapse(){
		collapsing = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Same select-all-or-clear toggle as the group row: an ALL group is cleared, and a NONE or
	 * partly selected group becomes fully selected.
	 */
	@Override
	public void onHeaderClick(View v, int groupPosition) {
		JunkHeadInfo info = groups.get(groupPosition);
		if(info.chooseStatus() == JunkHeadInfo.ChooseStatus.ALL){
			for(AbstractJunkInfo junkInfo: groups.get(groupPosition).junkInfoList ){
				junkInfo.setChoosed(false);
			}
			info.refreshStatus();
		}else{
			for(AbstractJunkInfo junkInfo: groups.get(groupPosition).junkInfoList ){
				junkInfo.setChoosed(true);
			}
			info.refreshStatus();
		}
		notifyDataSetChanged();
		listener.onSelectionChanged();
	}

	/**
	 * Redraws the pinned header from the group at groupPosition, with the same title, size and
	 * three-state check icon as the group row.
	 */
	@Override
	public void configureHeader(View v, int groupPosition, int width, int height) {
		
		String title = groups.get(groupPosition).getTitle();
		TextView titleView = (TextView) v.findViewById(R.id.junk_header_title);
		titleView.setText(title);
		
		TextView sizeView = (TextView) v.findViewById(R.id.junk_size);
		sizeView.setText(SizeFormatter.format(groups.get(groupPosition).getTotal()));
		
		if(groups.get(groupPosition).chooseStatus() == JunkHeadInfo.ChooseStatus.ALL){
			 ((ImageView) v.findViewById(R.id.junk_check_icon)).setBackgroundResource(R.drawable.ic_check_all);
		}else if(groups.get(groupPosition).chooseStatus() == JunkHeadInfo.ChooseStatus.NONE) {
			 ((ImageView) v.findViewById(R.id.junk_check_icon)).setBackgroundResource(R.drawable.ic_check_none);
		}else if(groups.get(groupPosition).chooseStatus() == JunkHeadInfo.ChooseStatus.SELECTED){			
			 ((ImageView) v.findViewById(R.id.junk_check_icon)).setBackgroundResource(R.drawable.ic_check_partial);
		}
	}

	public void slideGroupView(final GroupViewHolder holder) {
		// Moves the row from x 0 to minus the screen width minus 16 dp over 350 ms, pushing it
		// fully past the left edge; on a 1080-pixel screen at density 3 it ends at -1128.
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
				-DensityUtils.getScreenWidth(CleanerApp.getAppContext()) - DensityUtils.dp2px(CleanerApp.getAppContext(),
						16));
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				holder.row.setX((Integer) valueAnimator.getAnimatedValue());
			}
		});
		valueAnimator.setDuration(350);
		valueAnimator.start();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).junkInfoList.get(childPosition);
	}

	/**
	 * Ids are all 0 and hasStableIds returns false, so the list does not rely on ids to track
	 * rows.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView != null)
			holder = (ChildViewHolder) convertView.getTag();
		else {
			convertView = inflateChildView();
			holder = new ChildViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.junk_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.junk_icon);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.junk_check_icon);
			holder.sizeView = (TextView) convertView.findViewById(R.id.junk_size);
			holder.adviceView = (TextView) convertView.findViewById(R.id.junk_advice);
			holder.clickArea = (RelativeLayout) convertView.findViewById(R.id.junk_click_area);
			convertView.setTag(holder);
		}
		// Guards against positions that no longer exist in groups; in that case the recycled view
		// is returned without rebinding or new listeners.
		if (groupPosition < this.groups.size()
				&& this.groups.get(groupPosition).junkInfoList != null
				&& childPosition < this.groups.get(groupPosition).junkInfoList
						.size()) {
			holder.nameView.setText(this.groups.get(groupPosition).junkInfoList
					.get(childPosition).getJunkName());
			holder.sizeView.setText(SizeFormatter.format(this.groups.get(groupPosition).junkInfoList
					.get(childPosition).getFileSize()));
			if(this.groups.get(groupPosition).junkInfoList
					.get(childPosition).isAdviceClean()){
				holder.adviceView.setText(this.context.getResources().getString(R.string.junk_advice_clean));
			}else{
				holder.adviceView.setText(this.context.getResources().getString(R.string.junk_advice_careful));
			}
			if(this.groups.get(groupPosition).junkInfoList
					.get(childPosition).isJunkChoosed()){
				holder.checkIcon.setBackgroundResource(R.drawable.ic_check_all);
			}else{
				holder.checkIcon.setBackgroundResource(R.drawable.ic_check_none);
			}
			
			holder.iconView.setImageDrawable(this.groups
					.get(groupPosition).junkInfoList
					.get(childPosition).getIconDrawable());
			// The listener captures groupPosition and childPosition, toggles that one item,
			// refreshes the group's status and redraws. Any exception, such as one from a position
			// that no longer exists, is swallowed.
			holder.checkIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					JunkHeadInfo info = groups.get(groupPosition);						
					info.junkInfoList.get(childPosition).setChoosed(!groups.get(groupPosition).junkInfoList.get(childPosition).isJunkChoosed());
					info.refreshStatus();
					JunkGroupAdapter.this.notifyDataSetChanged();
					listener.onSelectionChanged();
					}catch(Exception e){
						
					}
					
				}
				
			});
			// The whole click area does the same single-item toggle as the check icon.
			holder.clickArea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					JunkHeadInfo info = groups.get(groupPosition);	
					info.junkInfoList.get(childPosition).setChoosed(!groups.get(groupPosition).junkInfoList.get(childPosition).isJunkChoosed());
					info.refreshStatus();
					JunkGroupAdapter.this.notifyDataSetChanged();
					listener.onSelectionChanged();
					}catch(Exception e){
						
					}
				}
				
			});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.groups.get(groupPosition).junkInfoList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView != null)
			holder = (GroupViewHolder) convertView.getTag();
		else {
			convertView = inflateGroupView();
			holder = new GroupViewHolder();
			holder.row = (RelativeLayout) convertView.findViewById(R.id.junk_group_row);
			holder.titleView = (TextView) convertView.findViewById(R.id.junk_name);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.junk_arrow);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.junk_check_icon);
			holder.sizeView = (TextView) convertView.findViewById(R.id.junk_size);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.junk_group_progress);
			holder.clickArea = (RelativeLayout) convertView.findViewById(R.id.junk_click_area);
			holder.appIcon = (ImageView) convertView.findViewById(R.id.junk_icon);
			convertView.setTag(holder);
		}
		if (isExpanded) {
			holder.arrowIcon.setImageResource(R.drawable.ic_arrow_expanded);
		} else {
			holder.arrowIcon.setImageResource(R.drawable.ic_arrow_collapsed);
		}
		holder.titleView.setText(groups.get(groupPosition).getTitle());

		// In icon mode the group image from getImgId replaces the size text.
		if (JunkScanner.getInstance().isIconMode()) {
			holder.sizeView.setVisibility(View.GONE);
			holder.appIcon.setVisibility(View.VISIBLE);
			holder.appIcon.setBackgroundResource(groups.get(groupPosition).getImgId());
		} else {
			holder.appIcon.setVisibility(View.GONE);
			holder.sizeView.setVisibility(View.VISIBLE);
		}
		
		// While collapsing, a group whose stored state is 1 is collapsed. The slide is posted with
		// a delay of 100 ms per position, so group 3 starts after 300 ms and the rows leave in
		// sequence.
		if(collapsing){
			if( getGroupState(groupPosition)==1){
				listView.collapseGroup(groupPosition);
			}
			final GroupViewHolder holderForSlide = holder;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					JunkGroupAdapter.this.slideGroupView(holderForSlide);
				}
			}, groupPosition*100);
		}
		
		holder.sizeView.setText(SizeFormatter.format(groups.get(groupPosition).getTotal()));
		// Until getIsOver is true the group shows a progress bar instead of its check icon. After
		// that, the icon shows ALL, NONE, or partial for any other status.
		if (groups.get(groupPosition).getIsOver()) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			if(groups.get(groupPosition).chooseStatus() == JunkHeadInfo.ChooseStatus.ALL){
				holder.checkIcon.setBackgroundResource(R.drawable.ic_check_all);
			}else if(groups.get(groupPosition).chooseStatus() == JunkHeadInfo.ChooseStatus.NONE) {
				holder.checkIcon.setBackgroundResource(R.drawable.ic_check_none);
			}else{
				holder.checkIcon.setBackgroundResource(R.drawable.ic_check_partial);
			}
		} else {
			holder.checkIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		}
		
		// A group tap selects every item unless all are already selected, in which case it clears
		// them. It then refreshes the status so that chooseStatus matches before the redraw.
		holder.checkIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JunkHeadInfo info = groups.get(groupPosition);	
				if(info.chooseStatus() == JunkHeadInfo.ChooseStatus.ALL){
					for(AbstractJunkInfo junkInfo: groups.get(groupPosition).junkInfoList ){
						junkInfo.setChoosed(false);
					}
					info.refreshStatus();
				}else{
					for(AbstractJunkInfo junkInfo: groups.get(groupPosition).junkInfoList ){
						junkInfo.setChoosed(true);
					}
					info.refreshStatus();
				}
				JunkGroupAdapter.this.notifyDataSetChanged();
				listener.onSelectionChanged();
			}
			
		});
		// The click area repeats the check icon's toggle.
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JunkHeadInfo info = groups.get(groupPosition);	
				if(info.chooseStatus() == JunkHeadInfo.ChooseStatus.ALL){
					for(AbstractJunkInfo junkInfo: groups.get(groupPosition).junkInfoList ){
						junkInfo.setChoosed(false);
					}
					info.refreshStatus();
				}else{
					for(AbstractJunkInfo junkInfo: groups.get(groupPosition).junkInfoList ){
						junkInfo.setChoosed(true);
					}
					info.refreshStatus();
				}
				JunkGroupAdapter.this.notifyDataSetChanged();
				listener.onSelectionChanged();
			}			
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// With no groups the call returns without notifying the list, so the views are not
		// refreshed. While collapsing, every group is collapsed before the refresh, so the rebuilt
		// rows start collapsed.
		if (groups == null || groups.size() == 0)
			return;
		if(collapsing){			
			for (int i = 0; i < groups.size(); i++) {
				listView.collapseGroup(i);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void setGroupState(int groupPosition, int state) {
		groupStates.put(groupPosition, state);
	}

	/**
	 * Views cached through setTag on each group row, so recycled convertViews skip the
	 * findViewById lookups.
	 */
	static class GroupViewHolder {
		RelativeLayout row;
		TextView titleView;
		ImageView arrowIcon;
		ImageView checkIcon;
		TextView sizeView;
		ProgressBar progressBar;
		RelativeLayout clickArea;
		ImageView appIcon;
	}

	static class ChildViewHolder {
		TextView nameView;
		ImageView checkIcon;
		TextView sizeView;
		TextView adviceView;
		RelativeLayout clickArea;
		ImageView iconView;
	}

}
