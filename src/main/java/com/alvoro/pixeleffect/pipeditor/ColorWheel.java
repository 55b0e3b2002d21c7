/*
 * Draws a round colour picker made of a hue and saturation disc, a left half ring filled with the
 * picked colour, a right half ring shading from black at the top to the full colour at the bottom,
 * and a pointer triangle beside that ring. Touches on the disc set hue from the angle and
 * saturation from the distance to the centre, and touches on the right half beyond innerRadius set
 * brightness from the angle. All drawing reads the shared hsvColor array, which setColor, touches
 * and state restoring rewrite before a redraw. onSizeChanged must run before onDraw, since it
 * alone builds the radii, the half-ring paths, the hue bitmap and the rotation matrix.
 */
package com.alvoro.pixeleffect.pipeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheel extends View {
  
  private final int minSpan = 2;
  private final int touchSlop = 5;
  private final int thumbRadius = 10;
  private final int shadowRadius = 4;
  /**
   * Hue in degrees 0..360, then saturation and brightness in 0..1, starting as white. It is
   * written in place except on state restore, which swaps in a new array.
   */
  private float[] hsvColor = {0.0f, 0.0f, 1.0f};

  private Bitmap hueBitmap;
  
  private int indicatorSize;
  private int ringWidth;
  private int gapWidth;
  private int borderWidth;

  /**
   * Set in onSizeChanged: outerRadius and innerRadius bound both half rings, and hueRadius bounds
   * the disc.
   */
  private int outerRadius;
  private int innerRadius;
  private int hueRadius;
  private Paint indicatorStrokePaint;
  private Paint lineStrokePaint;
  private Paint trianglePaint;
  private Paint hueShaderPaint;
  private Paint triangleShaderPaint;
  private Paint selectedColorPaint;
  private RectF indicatorRect;
  private RectF outerRect;
  private RectF innerRect;
  private Path outerPath;
  private Path innerPath;
  private Path trianglePath;
  private Matrix rotationMatrix;

  /**
   * The Paints and Paths are created here once, so onSizeChanged and onDraw can reset and reuse
   * them.
   */
  public ColorWheel(Context context) {
    super(context);
    initPaints();
  }

  /**
   * Paints the disc once per size as a full-saturation hue sweep under a radial fade from opaque
   * white at the centre to transparent at hueRadius, so saturation grows outward. It reads
   * hueRadius and hueShaderPaint, so both must already be set.
   */
  private Bitmap createHueBitmap(int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    int[] hues = new int[13];
    float[] hsvColor = new float[] { 0.0f, 1.0f, 1.0f };
    for (int i = 0; i < hues.length; i++) {
      // Stops fall every 30 degrees starting from hue 180, so i=0 gives 180 and i=6 gives 0. A
      // sweep starts at 3 o'clock and runs clockwise, which puts hue 180 to the right and 270
      // below, matching the atan2 plus 180 in onTouchEvent.
      hsvColor[0] = ((i * 30) + 180) % 360;
      hues[i] = Color.HSVToColor(hsvColor);
    }
    // Repeating the first stop closes the sweep without a seam at 3 o'clock.
    hues[12] = hues[0];

    SweepGradient shader1 = new SweepGradient(width / 2, height / 2, hues, null);
    RadialGradient shader2 = new RadialGradient(width / 2, height / 2, hueRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
    // SRC_OVER lays the radial white on top of the hue sweep.
    ComposeShader shader = new ComposeShader(shader1, shader2, PorterDuff.Mode.SRC_OVER);

    hueShaderPaint.setShader(shader);

    Canvas canvas = new Canvas(bitmap);
    canvas.drawCircle(width / 2, height / 2, hueRadius, hueShaderPaint);

    return bitmap;
  }

  private void initPaints() {
    indicatorStrokePaint = new Paint();
    indicatorStrokePaint.setStyle(Paint.Style.STROKE);
    indicatorStrokePaint.setStrokeWidth(2.0f);
    indicatorStrokePaint.setARGB(0x80, 0x00, 0x00, 0x00);

    lineStrokePaint = new Paint();  
    lineStrokePaint.setStyle(Paint.Style.STROKE);
    lineStrokePaint.setStrokeWidth(2.0f);
    
    trianglePaint = new Paint();
    
    hueShaderPaint = new Paint();
    hueShaderPaint.setAntiAlias(true);
    hueShaderPaint.setDither(true);

    triangleShaderPaint = new Paint();
    triangleShaderPaint.setAntiAlias(true);
    triangleShaderPaint.setDither(true);
    
    selectedColorPaint = new Paint();
    selectedColorPaint.setAntiAlias(true);

    outerPath = new Path();
    innerPath = new Path();
    trianglePath = new Path();

    outerRect = new RectF();
    innerRect = new RectF();
    indicatorRect = new RectF();
  }

  /**
   * The tip touches outerRadius at the brightness angle, and the base corners sit ringWidth
   * further out, PI/96 (1.875 degrees) to either side. The triangle is filled with the picked
   * colour and then outlined in black.
   */
  private void drawTriangle(Canvas canvas) {

    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;

    // Brightness 0 maps to -PI/2 (up, because screen y grows downward), 0.5 maps to 0 (right) and
    // 1 maps to PI/2 (down).
    double lightnessRadian = (hsvColor[2] - 0.5f) * Math.PI; 
    
    double colorTriangleRadian1 = Math.PI / 96 + lightnessRadian;
    double colorTriangleRadian2 = lightnessRadian - Math.PI / 96;

    double tipX = Math.cos(lightnessRadian) * outerRadius;
    double tipY = Math.sin(lightnessRadian) * outerRadius;

    double corner1X = Math.cos(colorTriangleRadian1) * (outerRadius + ringWidth);
    double corner1Y = Math.sin(colorTriangleRadian1) * (outerRadius + ringWidth);

    double corner2X = Math.cos(colorTriangleRadian2) * (outerRadius + ringWidth);
    double corner2Y = Math.sin(colorTriangleRadian2) * (outerRadius + ringWidth);

    trianglePath.reset();
    trianglePath.moveTo((float) tipX + centerX, (float) tipY + centerY);
    trianglePath.lineTo((float) corner1X + centerX, (float) corner1Y + centerY);
    trianglePath.lineTo((float) corner2X + centerX, (float) corner2Y + centerY);
    trianglePath.lineTo((float) tipX + centerX, (float) tipY + centerY);

    trianglePaint.setColor(Color.HSVToColor(hsvColor));
    trianglePaint.setStyle(Paint.Style.FILL);
    canvas.drawPath(trianglePath, trianglePaint);

    trianglePaint.setStyle(Paint.Style.STROKE);
    trianglePaint.setStrokeJoin(Paint.Join.ROUND);
    trianglePaint.setColor(Color.BLACK);
    canvas.drawPath(trianglePath, trianglePaint);
  }

  /**
   * The result is always opaque, because HSVToColor sets full alpha and setColor keeps only hue,
   * saturation and brightness.
   */
  public int getColor() {
    return Color.HSVToColor(hsvColor);
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;

    // Draw Hue Wheel Bitmap
    canvas.drawBitmap(hueBitmap, centerX - hueRadius, centerY - hueRadius, null);

    // Draw selected color half ring
    selectedColorPaint.setColor(Color.HSVToColor(hsvColor));
    canvas.drawPath(outerPath, selectedColorPaint);

    // Draw lightness half ring
    float[] colors = new float[] { hsvColor[0], hsvColor[1], 1.0f };

    // Black, the fully bright colour and white are spread evenly round the circle. After the
    // 270-degree turn, black sits at the top and the bright colour at the bottom, so innerPath
    // shows brightness 0 to 1 and the white end falls on the left, outside innerPath.
    SweepGradient shader = new SweepGradient(centerX, centerY, 
      new int[] {Color.BLACK, Color.HSVToColor(colors), Color.WHITE}, null);
    
    shader.setLocalMatrix(rotationMatrix);
    triangleShaderPaint.setShader(shader);
    canvas.drawPath(innerPath, triangleShaderPaint);

    // Draw thumb on Hue Wheel
    float hueAngle = (float) Math.toRadians(hsvColor[0]);
    // Inverse of the touch mapping: negating cos and sin undoes the +180 added there. For example,
    // hue 180, saturation 0.5 and hueRadius 290 put the thumb 145 px right of centre.
    int thumbX = (int)(-Math.cos(hueAngle) * hsvColor[1] * hueRadius) + centerX;
    int thumbY = (int)(-Math.sin(hueAngle) * hsvColor[1] * hueRadius) + centerY;

    // The thumb ring's diameter is 7.5% of hueRadius, e.g. 21.75 px at a radius of 290.
    float thumbSize = 0.075f * hueRadius;
    int left = (int) (thumbX - thumbSize / 2.0f);
    int top = (int) (thumbY - thumbSize / 2.0f);

    indicatorRect.set(left, top, left + thumbSize, top + thumbSize);
    canvas.drawOval(indicatorRect, indicatorStrokePaint);    
    
    // Draw lightness selector line
    lineStrokePaint.setColor(Color.HSVToColor(new float[] { 0, 0, 1.0f - hsvColor[2] }));
    // The line's grey inverts brightness, white at 0 and black at 1, so it contrasts with the ring
    // beneath it. It runs from innerRadius to outerRadius at the brightness angle.
    double lightnessRadian = (hsvColor[2] - 0.5f) * Math.PI; 

    float cosLightness = (float) Math.cos(lightnessRadian);
    float sinLightness = (float) Math.sin(lightnessRadian);
    canvas.drawLine((centerX + cosLightness * innerRadius), (centerY + sinLightness * innerRadius),
                      (centerX + cosLightness * outerRadius), (centerY + sinLightness * outerRadius), lineStrokePaint);

    // Draw selected color triangle
    if (ringWidth > 0) {
       // ringWidth is width*4/100 in integer math, so views narrower than 25 px skip the triangle.
       drawTriangle(canvas);
    }
  }

  /**
   * Produces a square using the smaller offered size, whatever the measure modes are.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int size = Math.min(widthSize, heightSize);
    setMeasuredDimension(size, size);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Only a Bundle built by onSaveInstanceState is unpacked: the saved array replaces hsvColor
    // and the nested parent state is passed up.
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      hsvColor = bundle.getFloatArray("color");
      super.onRestoreInstanceState(bundle.getParcelable("super"));
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putFloatArray("color", hsvColor);
    bundle.putParcelable("super", super.onSaveInstanceState());
    return bundle;
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    int centerX = width / 2;
    int centerY = height / 2;
    // These are integer percentages of the width. For example, width 1000 gives indicator 50,
    // border 20, ring 40 and gap 100, so the radii are 440, 340 and 290 and the hue bitmap is 580
    // x 580.
    indicatorSize = width * 5 / 100;
    borderWidth = width * 2 / 100;
    ringWidth = width * 4 / 100;
    gapWidth = width * 10 / 100;

    outerRadius = (width / 2) - borderWidth - ringWidth;
    innerRadius = outerRadius - gapWidth;
    hueRadius = innerRadius - indicatorSize;

    outerRect.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
    innerRect.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
    // Must come after the hueRadius assignment, because createHueBitmap reads it.
    hueBitmap = createHueBitmap(hueRadius * 2, hueRadius * 2);

    rotationMatrix = new Matrix();
    rotationMatrix.preRotate(270.0f, width / 2, height / 2);

    // Outer path: left half ring, filled with the selected colour. Inner path: right half ring,
    // filled with the rotated lightness sweep. Both are rebuilt from empty on each size change.
    outerPath.reset();
    innerPath.reset();
    // arcTo angles run clockwise from 3 o'clock, with 270 at the top. outerPath sweeps the outer
    // edge anticlockwise over the left to the bottom and returns along the inner edge, and
    // innerPath mirrors this over the right.
    outerPath.arcTo(outerRect, 270, -180);
    outerPath.arcTo(innerRect, 90, 180);
    
    innerPath.arcTo(outerRect, 270, 180);
    innerPath.arcTo(innerRect, 90, -180);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only DOWN and MOVE are handled here, and returning true keeps the rest of the gesture
    // coming; every other action goes to View.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE: {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int colorX = x - getWidth() / 2;
        int colorY = y - getHeight() / 2;

        double distance = Math.sqrt(colorX * colorX + colorY * colorY);
        // Hue is the touch angle plus 180, giving 0..360, and saturation is the distance over
        // hueRadius. For example, 100 px right of centre with hueRadius 290 gives hue 180 and
        // saturation 0.345.
        if (distance <= hueRadius) {
          hsvColor[0] = (float) (Math.toDegrees(Math.atan2(colorY, colorX)) + 180);
          hsvColor[1] = Math.max(0.0f, Math.min(1.0f, (float) (distance / hueRadius)));
          invalidate();
        } else if (x >= getWidth() / 2 && distance >= innerRadius) {
          double lightness = Math.atan2(colorY, colorX);
          hsvColor[2] = (float) Math.max(0.0, Math.min(1.0, (0.5 + (lightness / Math.PI))));
          invalidate();
        }
        break;
      }
      default: {
        return super.onTouchEvent(event);
      }
    }

    return true;
  }

  public void setColor(int color) {
    // Fills the shared array in place, so hue, saturation and brightness all follow the new
    // colour.
    Color.colorToHSV(color, hsvColor);
    invalidate();
  }

}
