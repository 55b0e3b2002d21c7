/*
 * Robolectric tests of the splash editor that TestPhotos.openEditor opens on a solid red 300x400
 * photo. They read the editor's fields and the bitmaps shown in its photo and gradient ImageViews
 * to check the starting mask and gradient, selection through the icon rows, one- and two-finger
 * gestures mapped through imageMatrix, panel switching and back handling, and the save hand-off to
 * ShareImage. scaleBitmap is reached by reflection; applyMask and applyGradientMask are called
 * directly on small hand-made bitmaps.
 */
package com.alvoro.pixeleffect.pipeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashPhotoEffectTest {

    static final int RED = Color.RED;
    SplashPhotoEffect editor;

    @Before
    public void open() throws Exception {
        editor = TestPhotos.openEditor();
    }

    /**
     * Assumes the view's drawable is a BitmapDrawable.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    void click(int id) {
        editor.findViewById(id).performClick();
    }

    @Test
    public void opensWithThePhotoScaledAndCutByTheFirstMask() {
        DisplayMetrics metrics = editor.getResources().getDisplayMetrics();
        // A 300x400 photo in a box twice as wide as the screen is tall keeps the screen height.
        assertEquals(metrics.heightPixels, editor.originalBitmap.getHeight());
        // Width follows the photo's 300:400 aspect, three quarters of the height.
        assertEquals(metrics.heightPixels * 3 / 4, editor.originalBitmap.getWidth());
        Bitmap photo = shown(editor.photoView);
        // The composite is expected 720 wide; (200, 200) lies inside the first mask and (5, 5)
        // outside it.
        assertEquals(720, photo.getWidth());
        assertEquals(RED, photo.getPixel(200, 200));
        assertEquals(Color.TRANSPARENT, photo.getPixel(5, 5));
        // The colour layer spans the full screen width.
        assertEquals(metrics.widthPixels, editor.colorView.getLayoutParams().width);
        ActionBar bar = editor.getSupportActionBar();
        assertEquals("Splash Effect", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Change Image Postion and Size With Fingers", ShadowToast.getTextOfLatestToast());
        assertNotNull(editor.findViewById(R.id.adView));
    }

    @Test
    public void maskIconSelectsItsMaskForPhotoAndGradient() {
        ViewGroup row = editor.findViewById(R.id.splashlinear);
        // Fourteen mask icons; index 1 is the second mask.
        assertEquals(14, row.getChildCount());
        assertEquals(Color.TRANSPARENT, shown(editor.photoView).getPixel(100, 100));
        row.getChildAt(1).performClick();
        assertEquals(1, editor.selectedIndex);
        // Mask 2 is a square that reaches (100, 100), which the first mask's circle does not.
        assertEquals(RED, shown(editor.photoView).getPixel(100, 100));
        // The gradient layer is cut by the same mask as the photo.
        assertEquals(Color.rgb(229, 57, 53), shown(editor.gradientView).getPixel(100, 100));
        assertEquals(Color.TRANSPARENT, shown(editor.gradientView).getPixel(5, 5));
    }

    @Test
    public void gradientIconSelectsItsGradientAtHalfAlphaCutByTheMask() {
        ViewGroup row = editor.findViewById(R.id.gradientlinear);
        // Eight gradient icons; a click sets the same selectedIndex the mask row sets.
        assertEquals(8, row.getChildCount());
        row.getChildAt(3).performClick();
        assertEquals(3, editor.selectedIndex);
        Bitmap gradient = shown(editor.gradientView);
        assertEquals(Color.rgb(67, 160, 71), gradient.getPixel(360, 360));
        assertEquals(Color.TRANSPARENT, gradient.getPixel(5, 5));
        // Half alpha sits on the view, not in the bitmap, so the pixel above stays opaque.
        assertEquals(0.5f, editor.gradientView.getAlpha(), 0f);
    }

    /**
     * Builds a multi-pointer event from x, y pairs: pointer i gets id i and the i-th pair; x and y
     * precision are 1 and every other field 0.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    void send(int action, float... xy) {
        editor.photoView.dispatchTouchEvent(touch(action, xy));
    }

    /**
     * Where the matrix sends one point given in photo coordinates.
     */
    static float[] mapped(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void oneFingerDragsThePhotoAndRecomposesIt() {
        Bitmap before = shown(editor.photoView);
        // Just right of the photo's edge, inside the first mask's circle.
        int edge = editor.originalBitmap.getWidth() + 10;
        assertEquals(Color.TRANSPARENT, before.getPixel(edge, 360));
        // A drag of (+30, +20) must move the photo's origin by the same amount, so the recomposed
        // bitmap shows red just past the old edge.
        send(MotionEvent.ACTION_DOWN, 10, 10);
        send(MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30f, mapped(editor.imageMatrix, 0, 0)[0], 0.001f);
        assertEquals(20f, mapped(editor.imageMatrix, 0, 0)[1], 0.001f);
        assertEquals(RED, shown(editor.photoView).getPixel(edge, 360));
        send(MotionEvent.ACTION_UP, 40, 30);
    }

    @Test
    public void twoFingersScaleAboutTheirMidpointAndRotateAndLiftingEndsTheGesture() {
        // Pointer index 1 in the action's index bits, as a second finger produces.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(secondDown, 100, 100, 200, 100);
        send(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        // Spacing grows from 100 to 200, so scale 2 about the midpoint (150, 100): the midpoint
        // stays put and (250, 100) goes to 150 + 2 × 100 = 350.
        float[] mid = mapped(editor.imageMatrix, 150, 100);
        assertEquals(150f, mid[0], 0.001f);
        assertEquals(100f, mid[1], 0.001f);
        assertEquals(350f, mapped(editor.imageMatrix, 250, 100)[0], 0.001f);

        // Same spacing, second finger turned from the right to below the first: a quarter turn.
        send(MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
        // The unit x vector, mapped without translation, must point straight down: a 90° turn, and
        // spacing back from 200 to 100 halves the earlier scale 2 to 1.
        float[] vector = {1, 0};
        editor.imageMatrix.mapVectors(vector);
        assertEquals(0f, vector[0], 0.001f);
        assertEquals(1f, vector[1], 0.001f);

        // Lifting the second finger ends the gesture, so neither the two-finger move nor the lone
        // one-finger move after it changes the matrix.
        send(secondUp, 100, 100, 100, 200);
        Matrix lifted = new Matrix(editor.imageMatrix);
        send(MotionEvent.ACTION_MOVE, 300, 300, 10, 10);
        assertEquals(lifted, editor.imageMatrix);
        send(MotionEvent.ACTION_MOVE, 300, 300);
        assertEquals(lifted, editor.imageMatrix);
    }

    @Test
    public void toolButtonsShowOneRowAndUpLeaves() {
        // Each tool button shows its own row and hides the other two panels.
        click(R.id.effects);
        assertEquals(View.VISIBLE, editor.effectsPanel.getVisibility());
        assertEquals(View.INVISIBLE, editor.gradientPanel.getVisibility());
        assertEquals(View.INVISIBLE, editor.optionsPanel.getVisibility());
        click(R.id.gradient);
        assertEquals(View.INVISIBLE, editor.effectsPanel.getVisibility());
        assertEquals(View.VISIBLE, editor.gradientPanel.getVisibility());
        assertEquals(View.INVISIBLE, editor.optionsPanel.getVisibility());
        // The home (up) item finishes the activity.
        assertTrue(shadowOf(editor).clickMenuItem(android.R.id.home));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void doneButtonsAndBackCloseAnOpenRowAndOnlyBackLeavesFromOptions() {
        int[] rows = {R.id.effects, R.id.gradient};
        // 0 stands for the back key, not a view id.
        int[] closers = {R.id.done, R.id.done2, 0};
        for (int row : rows) {
            for (int closer : closers) {
                click(row);
                if (closer == 0) {
                    editor.onBackPressed();
                } else {
                    click(closer);
                }
                assertEquals(View.INVISIBLE, editor.effectsPanel.getVisibility());
                assertEquals(View.INVISIBLE, editor.gradientPanel.getVisibility());
                assertEquals(View.VISIBLE, editor.optionsPanel.getVisibility());
                assertFalse(editor.isFinishing());
            }
        }
        // With no row open, the done buttons change nothing and back finishes.
        click(R.id.done);
        click(R.id.done2);
        assertEquals(View.VISIBLE, editor.optionsPanel.getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveHandsTheLayerStackToShareImageWhichSavesAndSharesIt() throws Exception {
        View stack = editor.findViewById(R.id.capturesplash);
        click(R.id.save);
        Bitmap saved = ShareImage.shareBitmap;
        // The saved bitmap has the size of the capturesplash layer stack.
        assertEquals(stack.getWidth(), saved.getWidth());
        assertEquals(stack.getHeight(), saved.getHeight());
        // Masked photo under the half-alpha first gradient, over the white colour layer: red
        // tinted by (229, 57, 53) inside the circle, white in the corner.
        float scale = stack.getWidth() / 720f;
        // Pixel (200, 200) of the 720-wide composite, scaled to the stack's actual width.
        int tinted = saved.getPixel((int) (200 * scale), (int) (200 * scale));
        // Red over a half-alpha (229, 57, 53): (255 + 229) / 2 = 242, 57 / 2 = 28.5, 53 / 2 =
        // 26.5, hence the tolerance of 1.
        assertEquals(242, Color.red(tinted), 1);
        assertEquals(28, Color.green(tinted), 1);
        assertEquals(26, Color.blue(tinted), 1);
        // Outside the mask only the white colour layer shows.
        assertEquals(Color.WHITE, saved.getPixel(2, 2));

        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), started.getComponent().getClassName());
        // ShareImage starts from the same intent; shareBitmap is static, so the very same object
        // is displayed.
        ShareImage share = Robolectric.buildActivity(ShareImage.class, started).setup().get();
        assertSame(saved, shown((ImageView) share.findViewById(R.id.shareimage)));
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // savedUri holds what the MediaStore insert returned; reading it back shows an image of
        // the same width was stored.
        Uri uri = Uri.parse(share.savedUri);
        Bitmap stored = BitmapFactory.decodeStream(share.getContentResolver().openInputStream(uri));
        assertEquals(saved.getWidth(), stored.getWidth());

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    Bitmap scale(Bitmap bitmap, int toWidth, int toHeight) throws Exception {
        // Looked up by reflection and made accessible before invoking.
        Method scaleBitmap = SplashPhotoEffect.class.getDeclaredMethod("scaleBitmap", Bitmap.class, int.class, int.class);
        scaleBitmap.setAccessible(true);
        return (Bitmap) scaleBitmap.invoke(editor, bitmap, toWidth, toHeight);
    }

    @Test
    public void scaleBitmapKeepsTheAspectByTheBoxShapeAndPassesANonPositiveBox() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // 300x400 into a box wider than tall: height 100 decides, width 300 × 100 / 400 = 75.
        Bitmap landscape = scale(photo, 200, 100);
        assertEquals(75, landscape.getWidth());
        assertEquals(100, landscape.getHeight());
        // A box taller than wide: width 100 decides, height 400 × 100 / 300 = 133.3, truncated to
        // 133.
        Bitmap portrait = scale(photo, 100, 200);
        assertEquals(100, portrait.getWidth());
        assertEquals(133, portrait.getHeight());
        // A zero or negative box side returns the same bitmap unscaled.
        assertSame(photo, scale(photo, 0, 100));
        assertSame(photo, scale(photo, 100, -1));
    }

    @Test
    public void masksKeepOnlyWhatTheMaskCoversAndOnlyThePhotoFollowsTheMatrix() {
        // A 4x4 red layer; with the translate of 3 below it covers columns 3 to 6 of the mask's
        // 8x8 frame.
        Bitmap layer = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        layer.eraseColor(RED);
        // Opaque in columns 0 to 5, clear in columns 6 and 7.
        Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 8; y++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        editor.imageMatrix.setTranslate(3, 0);

        // applyMask draws the layer through imageMatrix into a mask-sized bitmap and keeps only
        // mask-opaque pixels: (4, 1) is under both, (1, 1) has no layer, (6, 1) has layer but a
        // clear mask.
        Bitmap photo = editor.applyMask(layer, mask);
        assertEquals(8, photo.getWidth());
        assertEquals(8, photo.getHeight());
        assertEquals(RED, photo.getPixel(4, 1));
        assertEquals(Color.TRANSPARENT, photo.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, photo.getPixel(6, 1));

        // applyGradientMask ignores the matrix: the layer stays in columns 0 to 3, so (1, 1) is
        // red and (5, 1) has no layer.
        Bitmap gradient = editor.applyGradientMask(layer, mask);
        assertEquals(8, gradient.getWidth());
        assertEquals(RED, gradient.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, gradient.getPixel(5, 1));
    }
}
