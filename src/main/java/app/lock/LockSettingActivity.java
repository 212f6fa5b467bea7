/*
 * Shows the stored lock (a pattern or a PIN, chosen by the saved lock type) as a gate, and
 * finishes once the correct code is entered or a fingerprint check succeeds. onCreate binds the
 * views and the matching locker, then reads the launching intent. onResume starts a fingerprint
 * session, and onStop and onDestroy cancel it through stopFingerprint. stopFingerprint also clears
 * the active flag, which every authentication callback checks before it acts. The back key and
 * toolbar navigation both go through goBack, which either returns a result to the caller or opens
 * the home activity.
 */
package app.lock;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.msg.lck.Constant;
import com.msg.lck.Iterface.IPatternLocker;
import com.msg.lck.Iterface.IPinLocker;
import com.msg.lck.protocol.EnumType;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.msg.lck.viewimp.view.PatternLocker;
import com.msg.lck.viewimp.view.PinLocker;
import com.lorvono.ui.ActivityRouter;
import com.valbelix.sty.R;
import com.lorvono.ui.BaseLockActivity;
import com.lorvono.ui.CancelSignalHolder;
import com.lorvono.ui.Constants;
import com.lorvono.ui.FingerprintCipher;
import com.lorvono.ui.FingerprintHelper;
import com.lorvono.ui.FingerprintSettings;

import app.lock2.PasswordQuestionActivity;

public class LockSettingActivity extends BaseLockActivity implements View.OnClickListener {

	public RelativeLayout pinContainer;
	public LinearLayout patternContainer;
	private PatternLocker patternLocker;
	private PinLocker pinLocker;
	private View forgotPwdView = null;
	private boolean fromReset = false;
	private RelativeLayout fingerprintLayout;
	/**
	 * Gate for the fingerprint callbacks: set true when checkFingerprint starts a session and
	 * false by stopFingerprint, so callbacks that arrive after a cancel or stop do nothing.
	 */
	private boolean active = true;
	private String resetAction = null;
	private String intentAction = null;
	/**
	 * Read from EXTRA_MODE with a default of 0. A value of 1 makes a correct pattern set result
	 * code 9100 before finishing.
	 */
	int mode = 0;
	private Toast toast = null;
	private Toolbar toolbar;
	private CancelSignalHolder cancelSignal;

	/**
	 * Runs after the locker is set up in onCreate, and again from onNewIntent so a reused instance
	 * picks up new extras. A null intent keeps the previous values.
	 */
	private void parseIntent(Intent intent) {
		if (intent != null) {
			// True only when EXTRA_SET_PWD_FROM equals FROM_OUT_RESET. A missing extra defaults to
			// FROME_NORAML, which gives false.
			fromReset = intent.getIntExtra(Constants.EXTRA_SET_PWD_FROM, EnumType.SET_PWD_FROM.FROME_NORAML.ordinal()) == EnumType.SET_PWD_FROM.FROM_OUT_RESET
					.ordinal();
			resetAction = intent.getStringExtra(Constants.EXTRA_RESET_ACTION);
			intentAction = intent.getAction();
			mode = intent.getIntExtra(Constants.EXTRA_MODE, 0);
		}
	}

	private void goBack() {
		// When launched from an outside reset, this returns result code 9000 to the caller instead
		// of opening the home activity.
		if (fromReset) {
			setResult(9000);
			finish();
		} else {
			Intent it = new Intent();
			it.setClass(LockSettingActivity.this,  ActivityRouter.homeActivity);
			startActivity(it);
			finish();
		}
	}

	/**
	 * Reuses a single Toast, so a new message replaces the text on screen rather than queueing
	 * behind the last one.
	 */
	public void showToast(String content) {
		if (toast == null) {
			toast = Toast.makeText(LockSettingActivity.this, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	public void initPatternLocker() {
		patternContainer = (LinearLayout) findViewById( R.id.pattern_container);
		patternLocker = (PatternLocker) findViewById( R.id.pattern_locker);
		patternContainer.setVisibility(View.VISIBLE);
		patternLocker.setInterface(new IPatternLocker() {

			@Override
			public void onTakePhoto() {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSavePhoto() {

			}

			@Override
			public void onPwdError() {

			}

			// Only this callback acts; the other pattern callbacks are left empty.
			@Override
			public void onPwdCorrect() {
				if (mode == 1) {
					setResult(9100);
					finish();
				}
				LockSettingActivity.this.finish();
			}

			@Override
			public void onJumpToMain() {
			}

			@Override
			public void onErrorTooMore() {

			}

			@Override
			public void onDestroyView() {

			}
		});
	}

	public void initPinLocker() {
		pinContainer = (RelativeLayout) findViewById( R.id.pin_container);
		pinContainer.setVisibility(View.VISIBLE);
		pinLocker = (PinLocker) findViewById( R.id.pin_locker);
		pinLocker.setInterface(new IPinLocker() {

			@Override
			public void onTakePhoto() {

			}

			@Override
			public void onSavePhoto() {

			}

			@Override
			public void onPwdError() {

			}

			// A correct PIN finishes without setting any result, whatever the mode.
			@Override
			public void onPwdCorrect() {
				LockSettingActivity.this.finish();
			}

			@Override
			public void onJumpToMain() {

			}

			@Override
			public void onInputting() {

			}

			@Override
			public void onErrorTooMore() {

			}

			@Override
			public void onDestroyView() {

			}
		});
	}

	public void checkFingerprint() {
		if (FingerprintSettings.getInstance().isEnabled()) {
			// Enabled but unavailable: the option is hidden and the setting is saved as disabled,
			// so later resumes take the else branch at the end.
			if (!FingerprintSettings.getInstance().isAvailable()) {
				fingerprintLayout.setVisibility(View.GONE);
				FingerprintSettings.getInstance().setEnabled(false);
			} else {
				// A session still running (resumed without a stop) is cancelled first.
				stopFingerprint();
				active = true;
				fingerprintLayout.setVisibility(View.VISIBLE);
				// Authentication is started only on Android M and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						FingerprintCipher fingerprintCipher = new FingerprintCipher();
						// Kept in a field so that stopFingerprint can cancel this particular
						// session.
						cancelSignal = new CancelSignalHolder();
						FingerprintHelper.from(LockSettingActivity.this).authenticate(fingerprintCipher.createCryptoObject(), 0, cancelSignal,
								new FingerprintHelper.AuthCallback() {
									@Override
									public void onStart() {
										super.onStart();
										if (active) {
											showToast(getResources().getString( R.string.fingerprint_hint));
										}
									}

									@Override
									public void onError(int errCode, CharSequence errString) {
										super.onError(errCode, errString);
										if (active) {
											// On lockout, the toast names the fallback that
											// matches the saved lock type (pattern or PIN), and
											// the fingerprint option is hidden.
											if (errCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
												if (PreferenceSettingUtils.getInstance().getLockType() == Constant.LOCK_TYPE.PATTERN.ordinal()) {
													showToast(getResources().getString( R.string.fingerprint_lockout_pattern));
												} else {
													showToast(getResources().getString( R.string.fingerprint_lockout_pin));
												}
												fingerprintLayout.setVisibility(View.GONE);
											}
											if (errCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
												// A cancelled operation ends the session and hides the
												// fingerprint option until the next resume.
												stopFingerprint();
												fingerprintLayout.setVisibility(View.GONE);
											}
										}
									}

									@Override
									public void onSucceeded(FingerprintHelper.AuthResult result) {
										super.onSucceeded(result);
										if (active) {
											// A recognised fingerprint unlocks the same way a
											// correct code does, by finishing.
											finish();
										}
									}

									@Override
									public void onHelp(int helpCode, CharSequence helpString) {
										super.onHelp(helpCode, helpString);
									}
								}, null);
					} catch (Exception e) {
						e.printStackTrace();
						// No authentication runs, so the fingerprint option is not offered.
						fingerprintLayout.setVisibility(View.GONE);
					}
				}
			}
		} else {
			fingerprintLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the security-question screen in ANSWER mode and marks the request as
		// FROM_INNER_RESET.
		if (v.getId() ==  R.id.forgot_password) {
			Intent it = new Intent(LockSettingActivity.this, PasswordQuestionActivity.class);
			it.putExtra(Constants.EXTRA_QUESTION_TYPE, PasswordQuestionActivity.QUESTION_TYPE.ANSWER.ordinal());
			it.putExtra(Constants.EXTRA_SET_PWD_FROM, EnumType.SET_PWD_FROM.FROM_INNER_RESET.ordinal());
			startActivity(it);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView( R.layout.activity_lock_setting);
		initViews();
		// If the lock type is neither PATTERN nor PIN, no locker is made visible.
		if (PreferenceSettingUtils.getInstance().getLockType() == Constant.LOCK_TYPE.PATTERN.ordinal()) {
			initPatternLocker();
		} else if (PreferenceSettingUtils.getInstance().getLockType() == Constant.LOCK_TYPE.PIN.ordinal()) {
			initPinLocker();
		}
		parseIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopFingerprint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key-down events are consumed here, not only back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts fingerprint authentication, since onStop cancelled the previous
		// session.
		checkFingerprint();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopFingerprint();
	}

	/**
	 * Can be called repeatedly: the null check skips the cancel when no session is held.
	 */
	public void stopFingerprint() {
		active = false;
		if (cancelSignal != null) {
			cancelSignal.cancel();
			cancelSignal = null;
		}
	}

	public void initViews() {
		forgotPwdView = findViewById( R.id.forgot_password); // 忘记密碼
		fingerprintLayout = (RelativeLayout) findViewById( R.id.fingerprint_layout);
		// The forgot-password link is shown and clickable only when a security answer has been
		// stored.
		if (!TextUtils.isEmpty(PreferenceSettingUtils.getInstance().getSecurityAnswer())) {
			forgotPwdView.setVisibility(View.VISIBLE);
			forgotPwdView.setOnClickListener(this);
		} else {
			forgotPwdView.setVisibility(View.GONE);
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
}
