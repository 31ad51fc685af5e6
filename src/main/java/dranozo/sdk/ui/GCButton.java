package dranozo.sdk.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import dranozo.sdk.GCSubscriptions;

/**
 * A button with a title and a subtitle, an optional shine that sweeps over it, and a click that
 * can buy a subscription.
 */
public class GCButton extends Button {
    private final Paint shinePaint = new Paint();
    private ValueAnimator reflections;
    private float shine = -1;

    public GCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        shinePaint.setColor(0x60FFFFFF);
    }

    /** Shows the title over the subtitle, or the title alone. */
    public void setButtonText(String title, String subtitle, boolean titleOnly) {
        setText(titleOnly ? title : title + "\n" + subtitle);
    }

    /** Sweeps a shine over the button once every period milliseconds, until it is detached. */
    public void startReflections(long period) {
        reflections = ValueAnimator.ofFloat(0, 1).setDuration(period);
        reflections.setRepeatCount(ValueAnimator.INFINITE);
        reflections.addUpdateListener(animation -> {
            shine = (float) animation.getAnimatedValue();
            invalidate();
        });
        reflections.start();
    }

    /** A click buys sku through the subscriptions and reports to the callback. */
    public void makeSubscriptionButton(String title, String sku, Activity activity, GCSubscriptions subscriptions,
                                       boolean showTitle, GCSubscriptions.PurchaseCallback callback) {
        if (showTitle) {
            setText(title);
        }
        setOnClickListener(v -> subscriptions.purchase(activity, sku, callback));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shine >= 0) {
            float x = shine * getWidth();
            canvas.drawRect(x - getWidth() / 8f, 0, x, getHeight(), shinePaint);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (reflections != null) {
            reflections.cancel();
        }
    }
}
