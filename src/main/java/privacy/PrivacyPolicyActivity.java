/*
 * Shows the privacy notice and routes its three controls: the toolbar's navigation icon and
 * Decline both just close the screen and leave consent unrecorded. Accept stores the consent flag
 * through PreferenceSettingUtils, then starts AppListActivity and closes itself.
 */
package privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.msg.lck.utils.PreferenceSettingUtils;
import com.valbelix.sty.R;

import app.ui.applist.AppListActivity;

/**
 * The message locker's privacy notice: it reads the notifications other apps post and keeps them
 * on this phone only. Accept records the consent and opens the message locker; Decline leaves.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msglocker_activity_privacy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.msglocker_privacy_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.msglocker_privacy_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceSettingUtils.getInstance().setPrivacyAccepted(true);
                startActivity(new Intent(PrivacyPolicyActivity.this, AppListActivity.class));
                // Calling finish() after starting the list takes this screen off the back stack,
                // so Back from the list does not return to the notice.
                finish();
            }
        });
        findViewById(R.id.msglocker_privacy_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
