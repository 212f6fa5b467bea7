/*
 * A bottom-anchored confirmation dialog that forwards its two buttons and the back key to the
 * IDialogCallBack held by CallbackDialog. The content view is set in onCreate before initViews
 * binds the buttons, because findViewById only finds the buttons once the layout is in place.
 */
package com.lorvono.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.valbelix.sty.Iface.IDialogCallBack;

public class ConfirmDialog2 extends CallbackDialog{
	
	public ConfirmDialog2(Context context,IDialogCallBack callback) {
		super(context, R.style.CleanDialog_bottomTrans, callback);
		// The gravity is set in the constructor, before the dialog is shown, so the window opens
		// at the bottom of the screen.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	private void initViews() {
		bindButtons();
	}
	
	void bindButtons() {
		findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null) {
					callback.onPostive();
				}
			}
		});
		// The negative button and the back key both call onNegePostive, so the caller gets one
		// decline path for both.
		findViewById(R.id.dialog_nagetive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null) {
					callback.onNegePostive();
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm2, null);
		setContentView(R.layout.dialog_confirm2);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key reports a decline but still falls through to super, so the platform's
		// default back handling also runs.
		case KeyEvent.KEYCODE_BACK:
			if(callback != null) {
				callback.onNegePostive();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
