/*
 * Previews an image whose file path arrives in the launching intent's "thumbnailPath" extra, and
 * reacts to save, share and back clicks. onCreate inflates the layout before initViews loads the
 * image into the thumbnail view. Save first shows a ConfirmDialog. Confirming passes both the
 * "path" and "thumbnailPath" extras to MediaSaver and closes the screen, while cancelling leaves
 * it open. Share hands the thumbnail path to ShareUtils together with four empty strings.
 */
package app.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lorvono.ui.ImageLoader;
import com.valbelix.sty.R;
import com.lorvono.ui.MediaSaver;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ui.ShareUtils;
import com.lorvono.ui.ConfirmDialog;

public class ThumbnailPreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView thumbnailView;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    public void initViews() {
        thumbnailView = findViewById(R.id.thumbnail);

        // Without the extra, nothing is loaded and the view keeps whatever the layout gives it.
        if (getIntent() != null && getIntent().getStringExtra("thumbnailPath") != null) {
            ImageLoader.with(this).load(getIntent().getStringExtra("thumbnailPath")).into(thumbnailView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            confirmAndSave();
        } else if (v.getId() == R.id.share) {
            share();
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thumbnail_preview);

        initViews();
    }

    public void confirmAndSave() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCallback(new ConfirmDialog.Callback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                MediaSaver.getInstance().save(ThumbnailPreviewActivity.this, getIntent().getStringExtra("path"), getIntent().getStringExtra("thumbnailPath"));
                ThumbnailPreviewActivity.this.finish();
            }
        });
        dialog.show();
    }

    public void share() {
        ShareUtils.share(this, getIntent().getStringExtra("thumbnailPath"), "", "", "", "");
    }

}
