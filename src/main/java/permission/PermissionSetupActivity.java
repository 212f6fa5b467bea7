/*
 * Shows whether notification access is on, and offers one button that either asks for the access
 * or, once it is on, closes the page. onResume reads the grant again each time the page comes
 * back, including on return from the system page. It then updates both texts and the result code
 * to match.
 */
package permission;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvono.ui.Constants;
import com.lorvono.ui.MessageLockerService.PermissionUtils;
import com.valbelix.sty.R;

/**
 * The message locker's permission page: whether notification access is on, with a button to the
 * system page that turns it on. With EXTRA_REQUEST_PERMISSION that page opens at once when the
 * access is off. The result is RESULT_OK once the access is on.
 */
public class PermissionSetupActivity extends AppCompatActivity {
    private TextView statusText;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msglocker_activity_permission);
        Toolbar toolbar = (Toolbar) findViewById(R.id.msglocker_permission_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusText = (TextView) findViewById(R.id.msglocker_permission_status);
        actionButton = (Button) findViewById(R.id.msglocker_permission_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once access is on, the button finishes the page, which matches the text onResume
                // gave it.
                if (PermissionUtils.hasPermission(PermissionSetupActivity.this)) {
                    finish();
                } else {
                    PermissionUtils.requestPermission(PermissionSetupActivity.this);
                }
            }
        });
        // The saved state test keeps a recreated activity, for example after rotation, from
        // opening the system page a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra(Constants.EXTRA_REQUEST_PERMISSION, false)
                && !PermissionUtils.hasPermission(this)) {
            PermissionUtils.requestPermission(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean granted = PermissionUtils.hasPermission(this);
        statusText.setText(granted ? R.string.msg_locker_permission_on : R.string.msg_locker_permission_off);
        actionButton.setText(granted ? R.string.msg_locker_done : R.string.msg_locker_permission_allow);
        // The result follows the latest check, so a caller sees RESULT_CANCELED unless access was
        // on at the last resume.
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
    }
}
