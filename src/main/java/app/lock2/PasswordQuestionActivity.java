/*
 * Runs the security question in one of two modes, chosen by an int extra. SET stores the spinner's
 * question and the typed answer, then returns RESULT_OK. ANSWER shows the stored question and
 * compares the typed answer ignoring case and outer spaces. On a match it swaps to the reset
 * layout, where a new password of the stored lock type is set before returning RESULT_OK. A wrong
 * answer clears the field and shows an error, and the shown code sets no limit on attempts.
 */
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

    /**
     * Callers pass the mode as an ordinal, so the constants' order is part of the contract.
     */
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
        // A missing extra means SET, and any value other than ANSWER's ordinal also gives SET.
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
            // The questions come from a string-array resource. The chosen text itself is stored,
            // and ANSWER shows that text as it was saved.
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
            // The wrong answer is cleared so the user types afresh, and the same error view is
            // reused for every message.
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
        // The question form is hidden for good; from here only the new password can finish the
        // screen.
        questionLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.VISIBLE);
        Runnable changed = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PasswordQuestionActivity.this, R.string.applock_password_changed, Toast.LENGTH_SHORT).show();
                // The caller decides what RESULT_OK leads to; the reset itself has already been
                // stored.
                setResult(RESULT_OK);
                finish();
            }
        };
        // Only a stored type equal to PIN's ordinal gives the PIN view; any other value falls back
        // to a pattern.
        if (PreferenceSettingUtils.getInstance().getLockType() == Constant.LOCK_TYPE.PIN.ordinal()) {
            PinLocker pinLocker = (PinLocker) findViewById(R.id.applock_reset_pin);
            pinLocker.setVisibility(View.VISIBLE);
            setNewPin(pinLocker, resetHint, changed);
        } else {
            PatternLocker patternLocker = (PatternLocker) findViewById(R.id.applock_reset_pattern);
            patternLocker.setVisibility(View.VISIBLE);
            setNewPattern(patternLocker, resetHint, changed);
        }
    }
}
