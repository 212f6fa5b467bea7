package app.form;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorvono.ui.AppResources;
import com.lorvono.ui.BaseActivity;

public class InputFormActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout rootLayout;
    private EditText firstInput, secondInput;
    private Button submitButton;


    /**
     * Reads both fields as plain strings. Empty fields give empty strings.
     */
    private void readInputs() {
        String a = firstInput.getText().toString();
        String b = secondInput.getText().toString();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; submit only reads the inputs.
        int id = v.getId();

        if (id == AppResources.id.back) {
            finish();
        } else if (id == AppResources.id.submit) {
            readInputs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(AppResources.layout.activityInputForm);

        bindViews();
    }


    /**
     * Must run after setContentView. The view with the back id must be a RelativeLayout, or the
     * cast throws.
     */
    public void bindViews() {
        rootLayout = (RelativeLayout) findViewById(AppResources.id.back);
        firstInput = findViewById(AppResources.id.firstInput);
        secondInput = findViewById(AppResources.id.secondInput);
        submitButton = findViewById(AppResources.id.submit);

        rootLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


}
