/*
 * Counts the clipboard's items as privacy traces and shows that count as a plural. On the clean
 * button it empties the clipboard and hands the count to ScanResultActivity as a privacy-clean
 * result. The count is taken once in onCreate, so the result reports the items that were present
 * when the screen opened. countTraces and clear both accept a null ClipboardManager and then do
 * nothing.
 */
package app.privacy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvono.ui.CommonBaseActivity;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

import app.process.ScanResultActivity;

/**
 * Privacy clean: shows what the clipboard holds and clears it, then the result page with the
 * number of traces cleaned.
 */
public class PrivacyActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_privacy);
        setTitle(R.string.nav_privacy);
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Computed before the listener so the same number is shown and passed on; for example, a
        // clip with two items shows the two-trace plural and sends CleanCount 2.
        final int traces = countTraces(clipboard);
        ((TextView) findViewById(R.id.privacy_summary)).setText(getResources().getQuantityString(R.plurals.privacy_traces, traces, traces));
        findViewById(R.id.privacy_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear(clipboard);
                Intent intent = new Intent(PrivacyActivity.this, ScanResultActivity.class);
                intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.PRIVACY_CLEAN);
                intent.putExtra(Constant.ProcessKey.PrivacyClean.CleanCount, traces);
                startActivity(intent);
                // Closing this screen keeps it out of the back stack behind the result page.
                finish();
            }
        });
    }

    /** The clipboard's items, each a trace of what the user copied. */
    static int countTraces(ClipboardManager clipboard) {
        // A null manager and a missing primary clip both count as 0 traces.
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        return clip == null ? 0 : clip.getItemCount();
    }

    static void clear(ClipboardManager clipboard) {
        if (clipboard == null) {
            return;
        }
        // clearPrimaryClip exists only from API 28 (P). Older systems get an empty plain-text clip
        // instead, which replaces the content but still holds one item, so countTraces would then
        // read 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip();
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
