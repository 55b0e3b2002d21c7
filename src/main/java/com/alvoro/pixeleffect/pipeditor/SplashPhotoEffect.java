/*
 * Shows a photo cut out by a splash-shaped mask, a gradient cut out by the same mask at half
 * opacity, and a plain colour view, all in square views as wide as the screen. onCreate decodes
 * the photo from the "photo" intent path, builds one row of icons that swap the mask and one that
 * swaps the gradient, and wires the panel toggles, the colour picker and saving.
 * PhotoTouchListener edits the shared imageMatrix, and applyMask re-renders the photo through it
 * after every touch, so the mask stays fixed while the photo moves beneath it. Saving captures the
 * capturesplash layout and passes the bitmap to ShareImage through a static field.
 */
package com.alvoro.pixeleffect.pipeditor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SplashPhotoEffect extends AppCompatActivity {
    
    /**
     * Both icon rows write this field, so it holds the index last tapped in either list.
     */
    int selectedIndex;
    Bitmap originalBitmap;
    Bitmap gradientBitmap;
    Bitmap splashMaskBitmap;
    ImageView photoView;
    ImageView gradientView;
    /**
     * Shared with PhotoTouchListener, which rewrites it during gestures, and read by applyMask. It
     * starts as the identity, so the photo first lies at the mask's top-left corner.
     */
    public Matrix imageMatrix;
    LinearLayout effectsPanel;
    LinearLayout gradientPanel;
    LinearLayout splashOptionsRow;
    LinearLayout gradientOptionsRow;
    LinearLayout optionsPanel;
    /**
     * Parallel to splashMasks, so icon i selects mask i; both arrays have 14 entries.
     */
    int[] splashIcons = {
            R.mipmap.splashic1, R.mipmap.splashic2, R.mipmap.splashic3, R.mipmap.splashic4, R.mipmap.splashic5, R.mipmap.splashic6,
            R.mipmap.splashic7, R.mipmap.splashic8, R.mipmap.splashic9, R.mipmap.splashic10, R.mipmap.splashic11,
            R.mipmap.splashic12, R.mipmap.splashic13, R.mipmap.splashic14
    };
    int[] splashMasks = {
            R.drawable.splashmask1, R.drawable.splashmask2, R.drawable.splashmask3, R.drawable.splashmask4,
            R.drawable.splashmask5, R.drawable.splashmask6, R.drawable.splashmask7, R.drawable.splashmask8, R.drawable.splashmask9, R.drawable.splashmask10,
            R.drawable.splashmask11, R.drawable.splashmask12, R.drawable.splashmask13, R.drawable.splashmask14
    };
    /**
     * Parallel to gradientDrawables, so icon i selects gradient i; both arrays have 8 entries.
     */
    int[] gradientIcons = {
            R.mipmap.gradientic1, R.mipmap.gradientic2, R.mipmap.gradientic3, R.mipmap.gradientic4, R.mipmap.gradientic5, R.mipmap.gradientic6, R.mipmap.gradientic7, R.mipmap.gradientic8
    };
    int[] gradientDrawables = {R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4, R.drawable.gradient5, R.drawable.gradient6, R.drawable.gradient7, R.drawable.gradient8};
    /**
     * Opaque white. It is the picker's starting colour and is replaced by each
     * pick.
     */
    int bgColor = Color.WHITE;
    AdRequest adRequest;
    View colorView;

    /**
     * Back first closes an open effects or gradient panel and brings the options panel back; it
     * leaves the screen only when neither panel is showing.
     */
    @Override
    public void onBackPressed() {
        if (effectsPanel.getVisibility() == View.VISIBLE) {
            effectsPanel.setVisibility(View.INVISIBLE);
            optionsPanel.setVisibility(View.VISIBLE);
        } else if (gradientPanel.getVisibility() == View.VISIBLE) {
            gradientPanel.setVisibility(View.INVISIBLE);
            optionsPanel.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splashphotoeffects);
        // The interstitial held by MainActivity is shown only if it has finished loading, so a
        // pending ad never blocks this screen.
        if (MainActivity.interstitialAd.isLoaded()) {
            MainActivity.interstitialAd.show();
        }
        adRequest = new AdRequest.Builder().addTestDevice("7AA7C8D476B9AE8EE61D050514B24E5F").build();
        ((AdView) findViewById(R.id.adView)).loadAd(adRequest);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Splash Effect");
        }
        Toast.makeText(getApplicationContext(), "Change Image Postion and Size With Fingers", Toast.LENGTH_LONG).show();
        // Screen height drives the photo scale, and screen width sets the size of the square
        // views.
        DisplayMetrics dis = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dis);
        int height = dis.heightPixels;
        int width = dis.widthPixels;
        originalBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("photo"));
        // A target box twice as wide as tall makes scaleBitmap keep the screen height and derive
        // the width from the photo's aspect ratio.
        originalBitmap = scaleBitmap(originalBitmap, 2 * height, height);
        // One square layout the width of the screen is shared by the colour, photo and gradient
        // views, so the three line up exactly.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, width);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageMatrix = new Matrix();
        splashOptionsRow = (LinearLayout) findViewById(R.id.splashlinear);
        gradientOptionsRow = (LinearLayout) findViewById(R.id.gradientlinear);
        optionsPanel = (LinearLayout) findViewById(R.id.options);
        effectsPanel = (LinearLayout) findViewById(R.id.splashshori);
        gradientPanel = (LinearLayout) findViewById(R.id.gradhorz);
        photoView = (ImageView) findViewById(R.id.photo);
        gradientView = (ImageView) findViewById(R.id.gradiv);
        colorView = findViewById(R.id.viewcolor);
        colorView.setLayoutParams(layoutParam);
        photoView.setLayoutParams(layoutParam);
        gradientView.setLayoutParams(layoutParam);
        // Half opacity lets the gradient tint rather than hide whatever lies beneath it.
        gradientView.setAlpha(0.5f);
        // The first mask and gradient are preselected so the photo appears masked and tinted before
        // any icon is tapped.
        splashMaskBitmap = BitmapFactory.decodeResource(getResources(), splashMasks[0]);
        gradientBitmap = BitmapFactory.decodeResource(getResources(), gradientDrawables[0]);
        this.photoView.setImageBitmap(applyMask(originalBitmap, splashMaskBitmap));
        this.gradientView.setImageBitmap(applyGradientMask(gradientBitmap, splashMaskBitmap));
        this.photoView.setOnTouchListener(new PhotoTouchListener());
        // One tappable icon is added per mask. maskIndex is a fresh, effectively final copy on
        // each pass, so every listener keeps its own index.
        for (int index = 0; index < splashIcons.length; index++) {
            ImageView splashImageView = new ImageView(getApplicationContext());
            splashImageView.setImageResource(splashIcons[index]);
            splashImageView.setPadding(2, 4, 2, 4);
            splashOptionsRow.addView(splashImageView);
            int maskIndex = index;
            splashImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SplashPhotoEffect.this.selectedIndex = maskIndex;
                    // A new mask re-renders both layers, because each layer is cut to the mask's
                    // shape and size.
                    SplashPhotoEffect.this.splashMaskBitmap = BitmapFactory.decodeResource(SplashPhotoEffect.this.getResources(), SplashPhotoEffect.this.splashMasks[maskIndex]);
                    SplashPhotoEffect.this.photoView.setImageBitmap(SplashPhotoEffect.this.applyMask(SplashPhotoEffect.this.originalBitmap, SplashPhotoEffect.this.splashMaskBitmap));
                    SplashPhotoEffect.this.gradientView.setImageBitmap(SplashPhotoEffect.this.applyGradientMask(SplashPhotoEffect.this.gradientBitmap, SplashPhotoEffect.this.splashMaskBitmap));

                }
            });
        }
        for (int gradientIndex = 0; gradientIndex < gradientIcons.length; gradientIndex++) {
            ImageView gradientImageView = new ImageView(getApplicationContext());
            gradientImageView.setImageResource(this.gradientIcons[gradientIndex]);
            gradientImageView.setPadding(2, 4, 2, 4);
            this.gradientOptionsRow.addView(gradientImageView);
            int index = gradientIndex;
            gradientImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SplashPhotoEffect.this.selectedIndex = index;
                    // The gradient layer is rebuilt with the chosen gradient, and the photo is
                    // rendered again with the unchanged mask and matrix.
                    SplashPhotoEffect.this.gradientBitmap = BitmapFactory.decodeResource(SplashPhotoEffect.this.getResources(), SplashPhotoEffect.this.gradientDrawables[index]);
                    SplashPhotoEffect.this.gradientView.setImageBitmap(SplashPhotoEffect.this.applyGradientMask(SplashPhotoEffect.this.gradientBitmap, SplashPhotoEffect.this.splashMaskBitmap));
                    SplashPhotoEffect.this.photoView.setImageBitmap(SplashPhotoEffect.this.applyMask(SplashPhotoEffect.this.originalBitmap, SplashPhotoEffect.this.splashMaskBitmap));

                }
            });
        }
        // The panels behave like tabs: opening effects or gradients hides the options panel, and
        // done, done2 or back bring it back.
        findViewById(R.id.effects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectsPanel.setVisibility(View.VISIBLE);
                gradientPanel.setVisibility(View.INVISIBLE);
                optionsPanel.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.gradient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectsPanel.setVisibility(View.INVISIBLE);
                gradientPanel.setVisibility(View.VISIBLE);
                optionsPanel.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.bgcolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });
        // Applies the same closing rule as onBackPressed, but does nothing when no panel is open
        // instead of leaving the screen.
        findViewById(R.id.done2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (effectsPanel.getVisibility() == View.VISIBLE) {
                    effectsPanel.setVisibility(View.INVISIBLE);
                    optionsPanel.setVisibility(View.VISIBLE);
                } else if (gradientPanel.getVisibility() == View.VISIBLE) {
                    gradientPanel.setVisibility(View.INVISIBLE);
                    optionsPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same behaviour as done2, for the second done button.
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (effectsPanel.getVisibility() == View.VISIBLE) {
                    effectsPanel.setVisibility(View.INVISIBLE);
                    optionsPanel.setVisibility(View.VISIBLE);
                } else if (gradientPanel.getVisibility() == View.VISIBLE) {
                    gradientPanel.setVisibility(View.INVISIBLE);
                    optionsPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures what the capturesplash layout currently shows, through its drawing
                // cache, which is enabled just for the read and turned off afterwards.
                RelativeLayout relativeLayout = (RelativeLayout) SplashPhotoEffect.this.findViewById(R.id.capturesplash);
                relativeLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
                relativeLayout.setDrawingCacheEnabled(false);
                // The bitmap is passed through a static field on ShareImage rather than inside the
                // intent; the intent carries only the "SO" extra set to 1.
                ShareImage.shareBitmap = bitmap;
                Intent intent = new Intent(SplashPhotoEffect.this.getApplicationContext(), ShareImage.class);
                intent.putExtra("SO", 1);
                SplashPhotoEffect.this.startActivity(intent);
            }
        });
    }

    /**
     * Fits one side of the target box while keeping the aspect ratio: a box wider than tall keeps
     * toHeight, otherwise toWidth is kept. For example, a 3000 x 4000 photo with a 3840 x 1920 box
     * gives aspect 0.75 and a 1440 x 1920 result. A zero or negative side returns the input
     * unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int toWidth, int toHeight) {
        if (toHeight > 0 && toWidth > 0) {
            int bW = bitmap.getWidth();
            int bH = bitmap.getHeight();
            float asp = ((float) bW) / ((float) bH);
            if (((float) toWidth) / ((float) toHeight) > 1.0f) {
                toWidth = (int) (((float) toHeight) * asp);
            } else {
                toHeight = (int) (((float) toWidth) / asp);
            }
            return Bitmap.createScaledBitmap(bitmap, toWidth, toHeight, true);
        } else {
            return bitmap;
        }
    }

    private void showColorPicker() {
        // The dialog opens on the last picked colour. Each pick paints colorView and is stored in
        // bgColor for the next time the dialog opens.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, this.bgColor, new ColorPickerDialog.ColorSelectionListener() {
            @Override
            public void onColorSelected(int i) {
                SplashPhotoEffect.this.colorView.setBackgroundColor(i);
                SplashPhotoEffect.this.bgColor = i;
            }
        });
        colorPickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    // Draws the photo through the current matrix and keeps only the pixels covered by the mask.
    public Bitmap applyMask(Bitmap bitmap, Bitmap maskBitmap) {
        Bitmap maskedBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The output has the mask's size, so the photo is cropped to the mask bounds. DST_IN keeps
        // each photo pixel scaled by the mask pixel's alpha, leaving transparency wherever the
        // mask is transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bitmap, this.imageMatrix, null);
        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
        return maskedBitmap;
    }

    /**
     * Makes the same cut-out as applyMask, but draws the gradient unscaled at the origin without
     * imageMatrix, so it stays put while the photo moves.
     */
    public Bitmap applyGradientMask(Bitmap gradientBitmap, Bitmap maskBitmap) {
        Bitmap maskedBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(gradientBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
        return maskedBitmap;
    }

    // Moves the photo with one finger, scales and rotates it with two.
    public class PhotoTouchListener implements View.OnTouchListener {
        /**
         * Set only between a second finger landing and any finger lifting; the two-finger turn is
         * applied only while it is set.
         */
        float[] lastPositions = null;
        PointF midPoint = new PointF();
        PointF startPoint = new PointF();
        /**
         * startAngle, startSpacing and midPoint are recorded when the second finger lands and
         * serve as the reference for every later two-finger move.
         */
        float startAngle = 0.0f;
        float startSpacing = 1.0f;
        /**
         * 0 is idle, 1 is a one-finger drag and 2 is a two-finger pinch and turn.
         */
        int touchMode = 0;
        /**
         * Snapshot of imageMatrix taken at each gesture start. Every move rebuilds the matrix from
         * it using the total change since then, so small steps do not pile up error.
         */
        Matrix savedMatrix = new Matrix();
        float rotation = 0.0f;

        PhotoTouchListener() {
        }

        @SuppressLint({"FloatMath"})
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((double) ((x * x) + (y * y)));
        }

        private void computeMidPoint(PointF point, MotionEvent event) {
            point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
        }

        /**
         * Direction in degrees of the vector from pointer 1 to pointer 0, in the range -180..180.
         * For example, pointer 0 straight below pointer 1 gives 90.
         */
        private float angle(MotionEvent event) {
            return (float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)), (double) (event.getX(0) - event.getX(1))));
        }

        /**
         * Builds a text line naming the action and every pointer's id and position.
         */
        private void logEvent(MotionEvent event) {
            String[] touchStrings = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            StringBuilder stringBuilder = new StringBuilder();
            int action = event.getAction();
            // The low 8 bits are the action code, which picks the name. For codes 5 and 6, pointer
            // down and up, the bits from 8 upward hold the pointer index, which is appended as
            // pid.
            int actionCode = action & 255;
            stringBuilder.append("event ACTION_").append(touchStrings[actionCode]);
            if (actionCode == 5 || actionCode == 6) {
                stringBuilder.append("(pid ").append(action >> 8);
                stringBuilder.append(")");
            }
            stringBuilder.append("[");
            int i = 0;
            while (i < event.getPointerCount()) {
                stringBuilder.append("#").append(i);
                stringBuilder.append("(pid ").append(event.getPointerId(i));
                stringBuilder.append(")=").append((int) event.getX(i));
                stringBuilder.append(",").append((int) event.getY(i));
                if (i + 1 < event.getPointerCount()) {
                    stringBuilder.append(";");
                }
                i++;
            }
            stringBuilder.append("]");
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ImageView imageView = (ImageView) view;
            logEvent(event);
            // ACTION_MASK strips the pointer index, so second-finger down and up events land in
            // their own cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The first finger starts a drag from the current matrix and touch point.
                    this.savedMatrix.set(SplashPhotoEffect.this.imageMatrix);
                    this.startPoint.set(event.getX(), event.getY());
                    this.touchMode = 1;
                    this.lastPositions = null;
                    break;
                // Lifting any finger ends the gesture, so a finger still down does nothing until a
                // new ACTION_DOWN starts another drag.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    this.touchMode = 0;
                    this.lastPositions = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.touchMode == 1) {
                        SplashPhotoEffect.this.imageMatrix.set(this.savedMatrix);
                        // Translation is the total offset from the first touch, applied to the
                        // snapshot.
                        SplashPhotoEffect.this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                        break;
                    }
                    if (this.touchMode == 2 && event.getPointerCount() == 2) {
                        float currentSpacing = spacing(event);
                        SplashPhotoEffect.this.imageMatrix.set(this.savedMatrix);
                        // Scale is the current spacing over the starting spacing, applied about
                        // the starting midpoint; for example 300 / 200 gives 1.5. A spacing of 10
                        // px or less skips scaling and leaves only the turn.
                        if (currentSpacing > 10.0f) {
                            float scale = currentSpacing / this.startSpacing;
                            SplashPhotoEffect.this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                        if (this.lastPositions != null) {
                            this.rotation = angle(event);
                            // Turns by the angle change since the second finger landed, about the
                            // view's centre rather than the fingers' midpoint.
                            SplashPhotoEffect.this.imageMatrix.postRotate(this.rotation - this.startAngle, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Snapshots the matrix again so the pinch starts from wherever the drag left
                    // the photo, and records the spacing, midpoint and angle references.
                    this.startSpacing = spacing(event);
                    this.savedMatrix.set(SplashPhotoEffect.this.imageMatrix);
                    computeMidPoint(this.midPoint, event);
                    this.touchMode = 2;
                    this.lastPositions = new float[4];
                    this.lastPositions[0] = event.getX(0);
                    this.lastPositions[1] = event.getX(1);
                    this.lastPositions[2] = event.getY(0);
                    this.lastPositions[3] = event.getY(1);
                    this.startAngle = angle(event);
                    break;
                default:
                    break;
            }
            // Every event, including down and up, rebuilds the masked photo through the updated
            // matrix.
            SplashPhotoEffect.this.photoView.setImageBitmap(SplashPhotoEffect.this.applyMask(SplashPhotoEffect.this.originalBitmap, SplashPhotoEffect.this.splashMaskBitmap));
            imageView.setImageMatrix(SplashPhotoEffect.this.imageMatrix);
            return true;
        }
    }
}
