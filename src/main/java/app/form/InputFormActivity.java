/*
 * Shows a form with two text fields, a back area and a submit button. onCreate inflates the layout
 * and then calls bindViews. bindViews looks the views up and makes this activity the click
 * listener of the back area and the submit button. onClick then either finishes the screen or
 * reads the current text of both fields.
 */
package app.form;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valbelix.sty.R;
import com.lorvono.ui.BaseActivity;

public class InputFormActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout backLayout;
    private EditText firstInput, secondInput;
    private Button submitButton;


    private void readInputs() {
        String firstText = firstInput.getText().toString();
        String secondText = secondInput.getText().toString();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back) {
            finish();
        } else if (id == R.id.submit) {
            readInputs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_input_form);

        // This must come after setContentView because bindViews searches the inflated layout.
        // Without the layout the lookups find nothing, and the first setOnClickListener call would
        // throw.
        bindViews();
    }


    public void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.back);
        firstInput = findViewById(R.id.first_input);
        secondInput = findViewById(R.id.second_input);
        submitButton = findViewById(R.id.submit);

        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


}
