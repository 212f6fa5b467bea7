/*
 * Sends the trimmed message as an email through a mailto SENDTO intent to the address in the
 * string resources. The subject is the app name plus the feedback title. Empty input shows a toast
 * and sends nothing. If no app accepts the intent, the exception becomes a toast and the screen
 * stays open with the text kept.
 */
package app.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvono.ui.CommonBaseActivity;
import com.valbelix.sty.R;

/**
 * Feedback: the user writes a message and sends it by mail to the app's support address.
 */
public class FeedbackActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_feedback);
        setTitle(R.string.nav_feedback);
        final EditText message = (EditText) findViewById(R.id.feedback_message);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = message.getText().toString().trim();
                // Trimming first means input of only spaces counts as empty.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // SENDTO with a mailto URI lets only mail apps handle the intent.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_address)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.nav_feedback));
                mail.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    startActivity(mail);
                    // finish runs only after startActivity returned, so a failure leaves the typed
                    // message in place.
                    finish();
                } catch (Exception e) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_no_mail, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
