package app.lock2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvono.ui.BaseLockActivity;
import com.lorvono.ui.Constants;
import com.msg.lck.Constant;
import com.msg.lck.Iterface.IPatternLocker;
import com.msg.lck.Iterface.IPinLocker;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.msg.lck.viewimp.view.PatternLocker;
import com.msg.lck.viewimp.view.PinLocker;
import com.valbelix.sty.R;

/**
 * The app lock's security question. SET (first use): pick a question and type its answer. ANSWER
 * (forgot password): type the stored question's answer; the right one lets the user set a new
 * password of the same type (pattern or PIN).
 */
public class PasswordQuestionActivity extends BaseLockActivity {

    public enum QUESTION_TYPE {
        SET, ANSWER
    }

    private QUESTION_TYPE type;
    private View questionLayout;
    private Spinner questionSpinner;
    private TextView questionText;
    private EditText answerInput;
    private TextView errorText;
    private View resetLayout;
    private TextView resetHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_question);
        int ordinal = getIntent().getIntExtra(Constants.EXTRA_QUESTION_TYPE, QUESTION_TYPE.SET.ordinal());
        type = ordinal == QUESTION_TYPE.ANSWER.ordinal() ? QUESTION_TYPE.ANSWER : QUESTION_TYPE.SET;

        Toolbar toolbar = (Toolbar) findViewById(R.id.applock_question_toolbar);
        toolbar.setTitle(type == QUESTION_TYPE.SET ? R.string.applock_question_set_title : R.string.applock_forgot_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        questionLayout = findViewById(R.id.applock_question_layout);
        questionSpinner = (Spinner) findViewById(R.id.applock_question_spinner);
        questionText = (TextView) findViewById(R.id.applock_question_text);
        answerInput = (EditText) findViewById(R.id.applock_answer_input);
        errorText = (TextView) findViewById(R.id.applock_question_error);
        resetLayout = findViewById(R.id.applock_reset_layout);
        resetHint = (TextView) findViewById(R.id.applock_reset_hint);
        TextView hint = (TextView) findViewById(R.id.applock_question_hint);

        if (type == QUESTION_TYPE.SET) {
            hint.setText(R.string.applock_question_set_hint);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.applock_questions,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            questionSpinner.setAdapter(adapter);
            questionSpinner.setVisibility(View.VISIBLE);
            questionText.setVisibility(View.GONE);
        } else {
            hint.setText(R.string.applock_question_answer_hint);
            questionText.setText(PreferenceSettingUtils.getInstance().getSecurityQuestion());
            questionText.setVisibility(View.VISIBLE);
            questionSpinner.setVisibility(View.GONE);
        }
        findViewById(R.id.applock_question_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    void submit() {
        String answer = answerInput.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            showError(R.string.applock_answer_empty);
            return;
        }
        PreferenceSettingUtils settings = PreferenceSettingUtils.getInstance();
        if (type == QUESTION_TYPE.SET) {
            settings.setSecurityQuestion(String.valueOf(questionSpinner.getSelectedItem()));
            settings.setSecurityAnswer(answer);
            setResult(RESULT_OK);
            finish();
        } else if (answer.equalsIgnoreCase(settings.getSecurityAnswer().trim())) {
            showReset();
        } else {
            answerInput.setText("");
            showError(R.string.applock_answer_wrong);
        }
    }

    private void showError(int textId) {
        errorText.setText(textId);
        errorText.setVisibility(View.VISIBLE);
    }

    /** The answer was right: the user sets a new password of the stored type. */
    void showReset() {
        questionLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.VISIBLE);
        if (PreferenceSettingUtils.getInstance().getLockType() == Constant.LOCK_TYPE.PIN.ordinal()) {
            final PinLocker pinLocker = (PinLocker) findViewById(R.id.applock_reset_pin);
            pinLocker.setVisibility(View.VISIBLE);
            pinLocker.setSettingMode(true);
            resetHint.setText(R.string.applock_pin_new);
            pinLocker.setOnConfirmNeededListener(new Runnable() {
                @Override
                public void run() {
                    resetHint.setText(R.string.applock_pin_confirm);
                }
            });
            pinLocker.setInterface(new IPinLocker() {
                @Override
                public void onTakePhoto() {
                }

                @Override
                public void onSavePhoto() {
                }

                @Override
                public void onPwdError() {
                    resetHint.setText(pinLocker.isConfirming() ? R.string.applock_pin_confirm : R.string.applock_pin_retry);
                }

                @Override
                public void onPwdCorrect() {
                    onPasswordChanged();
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
        } else {
            final PatternLocker patternLocker = (PatternLocker) findViewById(R.id.applock_reset_pattern);
            patternLocker.setVisibility(View.VISIBLE);
            patternLocker.setSettingMode(true);
            resetHint.setText(R.string.applock_pattern_new);
            patternLocker.setOnConfirmNeededListener(new Runnable() {
                @Override
                public void run() {
                    resetHint.setText(R.string.applock_pattern_confirm);
                }
            });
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
                    resetHint.setText(patternLocker.isConfirming() ? R.string.applock_pattern_confirm : R.string.applock_pattern_retry);
                }

                @Override
                public void onPwdCorrect() {
                    onPasswordChanged();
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
    }

    private void onPasswordChanged() {
        Toast.makeText(this, R.string.applock_password_changed, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
