/*
 * Plays an animated GIF from a raw resource with Movie. A caller sets the resource id, then calls
 * drawGif to decode it and request a redraw. onMeasure fits the GIF's longer side to the screen
 * width. onDraw picks the frame from the time since the first draw, scales it to fit, and
 * invalidates itself so that it keeps animating.
 */
package org.apache.cordova.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class WingsView extends View {

    private Movie movie;
    /**
     * Zero means not started yet; the first onDraw sets it.
     */
    private long gifStart = 0;
    private InputStream inputStream;
    public int mHeight;
    public int mWidth;

    private int gifImageDrawableId;
    private Context ctx = null;

    public WingsView(Context context) {
        super(context);
        this.setFocusable(true);
        ctx = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int max;
            if(movie.height() > movie.width()) {
                max = movie.height();
            } else {
                max = movie.width();
            }
            // The cast needs the view's context to be an Activity.
            Display display = ((Activity) this.getContext()).getWindowManager()
                    .getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // For a 400x200 GIF on a 1080-wide screen, max is 400, so the view becomes 1080x540.
            int measureWidth = (int) ((float)movie.width()/(float) max * size.x);
            int measureHeight = (int) ((float)movie.height()/(float)max * size.x);
            this.setMeasuredDimension(measureWidth, measureHeight);
        } else {
            this.setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        long now = System.currentTimeMillis();
        canvas.drawColor(Color.TRANSPARENT);
        if (gifStart == 0) {
            gifStart = now;
        }

        if (movie != null) {
            int duration = movie.duration();
            // A zero duration is replaced so that the modulo below never divides by zero.
            if (duration == 0) {
                duration = 1000;
            }
            // For example, 2500 ms elapsed with a 1000 ms loop gives frame time 500.
            int relGifTime = (int) ((now - gifStart) % duration);
            movie.setTime(relGifTime);

            // The smaller ratio keeps the whole frame inside the canvas.
            float scaleFactor = Math.min((float)canvas.getHeight() / (float) movie.height(), (float) canvas.getWidth() / (float) movie.width());
            canvas.scale(scaleFactor, scaleFactor);
            Log.i("scale", String.valueOf(scaleFactor));
            movie.draw(canvas, 0f, 0f);
            // Each draw schedules the next one, which drives the animation.
            invalidate();
        }
    }

    public int getGifImageDrawableId() {
        return gifImageDrawableId;
    }

    public void setGifImageDrawableId(int gifImageDrawableId) {
        this.gifImageDrawableId = gifImageDrawableId;
    }

    /**
     * gifImageDrawableId must already be set.
     */
    public void drawGif() {
        inputStream = ctx.getResources().openRawResource(gifImageDrawableId);
        movie = Movie.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mWidth = movie.width();
        mHeight = movie.height();
        invalidate();
    }
}
