/*
 * A plain Button whose setBtnTitle only sets its text; it adds no drawing or state of its own.
 */
package ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The action button at the foot of a scan screen, with its title.
 */
public class ScanButtonView extends Button {
    public ScanButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBtnTitle(String title) {
        setText(title);
    }
}
