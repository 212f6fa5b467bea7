/*
 * Shows an image whose path comes from the "path" intent extra, with buttons to close the screen
 * and to share the image. bindViews looks up the views, sets both listeners and loads the image.
 * It runs on create and again for each new intent after setIntent, so a later path replaces the
 * earlier one on screen and for sharing.
 */
package app.ui.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lorvono.ui.ImageLoader;
import com.valbelix.sty.R;
import com.lorvono.ui.ShareUtils;

public class ImagePreviewActivity extends Activity {

    private View headerView = null;
    private View shareButton = null;
    private View closeButton = null;

    private ImageView previewImage;

    private void resetState() {

    }

    public void shareImage() {
        // The path is read from the current intent at click time, so after onNewIntent the newer
        // image is shared.
        String path = getIntent().getStringExtra("path");
        ShareUtils.share(this, path, "", "", "", "");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        bindViews();
        resetState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the old one, so its image is shown and shared.
        super.onNewIntent(intent);
        setIntent(intent);
        resetState();
        bindViews();
    }

    public void bindViews() {
        previewImage = (ImageView) findViewById(R.id.preview_image);
        shareButton = findViewById(R.id.share_button);
        closeButton = findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing zero for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        // Without a path nothing is loaded and the image view keeps whatever it showed before.
        if (getIntent() != null && getIntent().getStringExtra("path") != null) {
            ImageLoader.with(this).load(getIntent().getStringExtra("path")).into(previewImage);
        }
    }
}
