/*
 * Shows a card listing apps in a single-row grid, plus a button that opens ResultActivity. bind
 * wires the button and gives the RecyclerView a grid layout with one column per app. It also sets
 * an ItemAdapter over the same list, which inflates grid_card_item rows and fills in their name
 * and icon.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.cm.clnlib.LibConstants;

import app.lock.ui.ResultActivity;

import java.util.List;

public class GridCard extends BaseCard<GridCardData>{

	public GridCard(Context context, GridCardData data) {
		super(context, data);
	}
	
	@Override
	protected void onViewReady() {
		
	}
	
	@Override
	protected void onActionDone() {
		
	}
	
	@Override
	protected void inflateView(ViewGroup parent) {
		rootView = inflater.inflate(R.layout.card_grid, parent, false);
	}
	
	@Override
	public void bind() {
		RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.grid_recycler);
		View moreButton = rootView.findViewById(R.id.card_button);
		// Reports the more-apps result and marks the guide as shown before starting ResultActivity
		// tagged with the fromResultCard source.
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.report(LibConstants.AnalyseDealResultEnum.APPLOCK_MORE_APPS);
				PrefsHelper.getInstance().setGuideShown(true);
				Intent intent = new Intent(context, ResultActivity.class);
        		intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromResultCard);
        		context.startActivity(intent);
			}
		});
		// The span count equals the number of apps, so all items sit in one row; four apps give
		// four equal columns. The list must not be empty, since GridLayoutManager rejects a span
		// count below 1.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, data.getApps().size());
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(new ItemAdapter(data.getApps()));
	}
	
	class ItemAdapter extends RecyclerView.Adapter {

		private List<AppInfo> items;
		 
		private ItemAdapter(List<AppInfo> items) {
            this.items = items;
        }
		
		class ItemViewHolder extends RecyclerView.ViewHolder {
			public ItemViewHolder(View itemView) {
				super(itemView);
				iconView = (ImageView)itemView.findViewById(R.id.item_icon);
				titleView = (TextView)itemView.findViewById(R.id.grid_item_title);
			}
			
			ImageView iconView;
			TextView titleView;
		}
		
        /**
         * Called from onCreateViewHolder; every item uses the same layout, so the view type is not
         * used.
         */
        public ItemViewHolder newItemHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.grid_card_item, parent, false);
            return new ItemViewHolder(view);
        }

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Null entries are skipped. For other entries, a null icon from getIcon falls back to
			// the default app drawable.
			AppInfo app = items.get(position);
			if (app != null) {
				ItemViewHolder viewHolder = (ItemViewHolder) holder;
				viewHolder.titleView.setText(app.getAppName());
				if (app.getIcon(context) != null) {
					viewHolder.iconView.setImageDrawable(app.getIcon(context));
				}else {
					viewHolder.iconView.setImageResource(R.drawable.ic_default_app);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return newItemHolder(parent, viewType);
		}
		
	}
	
	
}
