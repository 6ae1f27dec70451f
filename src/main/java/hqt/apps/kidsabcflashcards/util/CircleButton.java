/*
 * Draws an image button on an oval background whose color comes from a state list. The pressed
 * state uses a darker shade, and gray is the color until setColor is called.
 */
package hqt.apps.kidsabcflashcards.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round image button: a circle in the given color, a darker shade while pressed, under its icon.
 */
public class CircleButton extends ImageView {
    private final GradientDrawable circle = new GradientDrawable();

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setColor(Color.GRAY);
        setBackground(circle);
        setClickable(true);
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowers the HSV value to 70%, so a color at full value 1.0 is pressed at 0.7 with the
        // same hue and saturation.
        hsv[2] *= 0.7f;
        // The pressed state comes first because a state list uses the first entry that matches;
        // the empty set matches any state and gives the plain color.
        int[][] states = {{android.R.attr.state_pressed}, {}};
        circle.setColor(new ColorStateList(states, new int[]{Color.HSVToColor(hsv), color}));
    }
}
