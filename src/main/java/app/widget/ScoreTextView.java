/*
 * Text view that shows an integer score coloured by band: below 60 it uses a settable colour,
 * while 60 to 89 and 90 and above each use a fixed colour.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScoreTextView extends TextView {
    /**
     * Colour for scores below 60; setTypeColor replaces it.
     */
    private int typeColor = -8465631;

    public ScoreTextView(Context context) {
        super(context);
    }

    public ScoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNumberText(int score) {
        // Example: 59 takes typeColor, 60 and 89 take the middle colour, and 90 takes the top
        // colour.
        if (score < 60) {
            setTextColor(this.typeColor);
        } else if (score < 90) {
            setTextColor(-678365);
        } else {
            setTextColor(-699869);
        }
        setText(String.format("%d", new Object[]{Integer.valueOf(score)}));
    }

    public void setTypeColor(int typeColor) {
        this.typeColor = typeColor;
    }
}
