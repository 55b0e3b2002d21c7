package com.alvoro.pixeleffect.pipeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Dialog around a ColorWheel that starts at the given colour. OK hands the wheel's colour to the
 * listener; Cancel closes without calling it.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface ColorSelectionListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int color, final ColorSelectionListener listener) {
        super(context);
        final ColorWheel colorWheel = new ColorWheel(context);
        colorWheel.setColor(color);
        // ColorWheel takes the smaller of its two measured sizes, so it gets a fixed square rather
        // than the dialog's open height.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
        FrameLayout frame = new FrameLayout(context);
        frame.addView(colorWheel, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setView(frame);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorSelected(colorWheel.getColor());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
