package ru.cynetro.android.zakazaka.snow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Falling snow: white flakes of random size drift down at random speeds and start again above the
 * top once they leave the bottom. The flakes move only while the view is drawn, so a hidden view
 * costs nothing.
 */
public class SnowView extends View {

    private static final int NUM_SNOWFLAKES = 120;
    private static final int FRAME_DELAY = 16;
    private static final float MIN_RADIUS_DP = 1.5f;
    private static final float MAX_RADIUS_DP = 4f;
    private static final float MIN_SPEED_DP = 1f;
    private static final float MAX_SPEED_DP = 3f;
    private static final float MAX_DRIFT = 0.5f;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Snowflake[] snowflakes;

    public SnowView(Context context) {
        this(context, null);
    }

    public SnowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        snowflakes = new Snowflake[NUM_SNOWFLAKES];
        for (int i = 0; i < NUM_SNOWFLAKES; i++) {
            snowflakes[i] = new Snowflake(w);
            // Spread over the whole height at first, so the view does not start empty.
            snowflakes[i].y = random.getRandom((float) h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (snowflakes == null) {
            return;
        }
        for (Snowflake snowflake : snowflakes) {
            snowflake.move(getWidth(), getHeight());
            canvas.drawCircle(snowflake.x, snowflake.y, snowflake.radius, paint);
        }
        postInvalidateDelayed(FRAME_DELAY);
    }

    private class Snowflake {
        float x;
        float y;
        float radius;
        float speed;
        float drift;

        Snowflake(int width) {
            reset(width);
        }

        /**
         * Puts the flake just above the top at a random place along the width.
         */
        void reset(int width) {
            radius = random.getRandom(MIN_RADIUS_DP, MAX_RADIUS_DP) * density;
            speed = random.getRandom(MIN_SPEED_DP, MAX_SPEED_DP) * density;
            drift = random.getRandom(-MAX_DRIFT, MAX_DRIFT) * density;
            x = random.getRandom(Math.max(width, 1));
            y = -radius;
        }

        void move(int width, int height) {
            y += speed;
            x += drift;
            if (y - radius > height || x + radius < 0 || x - radius > width) {
                reset(width);
            }
        }
    }
}
