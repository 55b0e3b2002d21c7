/*
 * Robolectric tests for the colour picker. One test drives the editor's background button through
 * ColorPickerDialog and checks that OK copies the wheel's colour into the editor's colour view and
 * bgColor while Cancel leaves both alone. The others lay out a bare ColorWheel 400 pixels square
 * and touch it at offsets from its centre. The helpers find the wheel inside the dialog's view
 * tree, send single-pointer touches and read a view's solid background colour.
 */
package com.alvoro.pixeleffect.pipeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /**
     * Depth-first search of the view tree; returns the first ColorWheel found, or null if there is
     * none.
     */
    static ColorWheel find(View view) {
        if (view instanceof ColorWheel) {
            return (ColorWheel) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorWheel wheel = find(((ViewGroup) view).getChildAt(i));
                if (wheel != null) {
                    return wheel;
                }
            }
        }
        return null;
    }

    /** Touches the wheel at an offset from its centre. */
    static void touch(ColorWheel wheel, int action, float dx, float dy) {
        // Single-pointer event with zero times and no meta state; the offset is added to half the
        // wheel's current size, so the wheel must already be laid out.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, wheel.getWidth() / 2 + dx, wheel.getHeight() / 2 + dy, 0));
    }

    static AlertDialog openPicker(SplashPhotoEffect editor) {
        editor.findViewById(R.id.bgcolor).performClick();
        ShadowLooper.idleMainLooper();
        // The most recently shown dialog, which must be the picker just opened and still showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorPickerDialog && dialog.isShowing());
        return dialog;
    }

    static int background(View view) {
        // Assumes the background is a plain ColorDrawable, or the cast fails.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void backgroundButtonPicksTheColourLayerAndCancelChangesNothing() throws Exception {
        SplashPhotoEffect editor = TestPhotos.openEditor();
        AlertDialog dialog = openPicker(editor);
        ColorWheel wheel = find(dialog.getWindow().getDecorView());
        // The dialog gives the wheel a fixed square, so width and height match.
        assertTrue(wheel.getWidth() > 100 && wheel.getWidth() == wheel.getHeight());
        assertEquals(Color.WHITE, wheel.getColor());
        int size = wheel.getWidth();
        // Read against the 400-pixel proportions below (disc out to 0.29 of the width, ring from
        // 0.34 to 0.44): an eighth down lies in the disc, 0.42 right lies in the right half ring.
        touch(wheel, MotionEvent.ACTION_DOWN, 0, size / 8f);
        touch(wheel, MotionEvent.ACTION_DOWN, size * 0.42f, 0);
        int picked = wheel.getColor();
        assertTrue(picked != Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(picked, background(editor.colorView));
        assertEquals(picked, editor.bgColor);

        // Reopening starts the wheel from the colour confirmed before.
        dialog = openPicker(editor);
        wheel = find(dialog.getWindow().getDecorView());
        assertEquals(picked, wheel.getColor());
        // This disc touch changes the wheel, but Cancel must not pass the change on.
        touch(wheel, MotionEvent.ACTION_DOWN, 0, -size / 8f);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
        assertEquals(picked, background(editor.colorView));
        assertEquals(picked, editor.bgColor);
    }

    /** A wheel laid out 400 wide: hue radius 116, lightness ring from 136 to 176. */
    static ColorWheel wheel() {
        ColorWheel wheel = new ColorWheel(RuntimeEnvironment.getApplication());
        // Width EXACTLY 400 with height AT_MOST 600: the wheel settles on a square of the smaller
        // size, 400.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        assertEquals(400, wheel.getMeasuredHeight());
        wheel.layout(0, 0, 400, 400);
        return wheel;
    }

    @Test
    public void wheelPicksAndShowsAColour() {
        ColorWheel wheel = wheel();
        wheel.setColor(Color.BLUE);
        assertEquals(Color.BLUE, wheel.getColor());
        // From blue, 58 below the centre is half the 116 radius straight down: hue 270, saturation
        // 0.5. Moving to 156 right lands mid-ring in the right half, lightness 0.5.
        touch(wheel, MotionEvent.ACTION_DOWN, 0, 58);
        touch(wheel, MotionEvent.ACTION_MOVE, 156, 0);
        int picked = Color.HSVToColor(new float[] {270f, 0.5f, 0.5f});
        assertEquals(picked, wheel.getColor());
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(drawn));
        // The left half ring shows the colour.
        assertEquals(picked, drawn.getPixel(200 - 156, 200));
    }

    @Test
    public void discSetsHueByAngleAndSaturationByDistance() {
        ColorWheel wheel = wheel();
        // (58, 0) is half the radius to the right, hue 180 and saturation 0.5; (0, 116) is on the
        // disc edge straight down, hue 270 and full saturation.
        touch(wheel, MotionEvent.ACTION_DOWN, 58, 0);
        assertEquals(Color.HSVToColor(new float[] {180f, 0.5f, 1f}), wheel.getColor());
        touch(wheel, MotionEvent.ACTION_MOVE, 0, 116);
        assertEquals(Color.HSVToColor(new float[] {270f, 1f, 1f}), wheel.getColor());
    }

    @Test
    public void rightHalfRingSetsLightnessFromTopToBottom() {
        ColorWheel wheel = wheel();
        wheel.setColor(Color.RED);
        // At distance 150, straight up is the top of the ring, lightness 0 (black); straight down
        // gives lightness 1 and pure red back; straight right is halfway, 0.5.
        touch(wheel, MotionEvent.ACTION_DOWN, 0, -150);
        assertEquals(Color.BLACK, wheel.getColor());
        touch(wheel, MotionEvent.ACTION_DOWN, 0, 150);
        assertEquals(Color.RED, wheel.getColor());
        touch(wheel, MotionEvent.ACTION_DOWN, 150, 0);
        assertEquals(Color.HSVToColor(new float[] {0f, 1f, 0.5f}), wheel.getColor());
    }

    @Test
    public void touchesOutsideDiscAndRightRingOrOtherActionsChangeNothing() {
        ColorWheel wheel = wheel();
        wheel.setColor(Color.GREEN);
        // -156 is in the left half of the ring, 126 falls in the gap between disc (116) and ring
        // (136), and ACTION_UP on the disc is not treated as a pick.
        touch(wheel, MotionEvent.ACTION_DOWN, -156, 0);
        touch(wheel, MotionEvent.ACTION_DOWN, 126, 0);
        touch(wheel, MotionEvent.ACTION_UP, 58, 0);
        assertEquals(Color.GREEN, wheel.getColor());
    }

    @Test
    public void colourSurvivesSaveAndRestore() {
        ColorWheel wheel = wheel();
        wheel.setColor(Color.MAGENTA);
        // The colour travels through the saved Parcelable into a fresh wheel.
        Parcelable state = wheel.onSaveInstanceState();
        ColorWheel restored = wheel();
        restored.onRestoreInstanceState(state);
        assertEquals(Color.MAGENTA, restored.getColor());
    }
}
