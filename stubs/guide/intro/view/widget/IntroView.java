// Stand-in for the intro guide view: a one-time hint drawn over the activity around a target view.
package guide.intro.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import guide.intro.view.shape.FocusAlignment;
import guide.intro.view.shape.FocusShape;
import guide.intro.view.shape.FocusSize;

public class IntroView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView info;
    private View target;
    private FocusShape shape;
    private boolean dismissOnTouch;

    private IntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xB0000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
        info = new TextView(context);
        info.setTextColor(Color.WHITE);
        info.setGravity(Gravity.CENTER);
        info.setPadding(48, 0, 48, 0);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target != null && shape == FocusShape.CIRCLE) {
            int[] t = new int[2];
            int[] s = new int[2];
            target.getLocationInWindow(t);
            getLocationInWindow(s);
            float w = target.getWidth() / 2f;
            float h = target.getHeight() / 2f;
            canvas.drawCircle(t[0] - s[0] + w, t[1] - s[1] + h, (float) Math.hypot(w, h), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP && getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final IntroView view;
        private int delayMillis;
        private boolean fade;
        private String usageId;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new IntroView(activity);
        }

        /**
         * The flag is ignored in this stub, so no animated dot is ever drawn on the target,
         * whereas the library shows one when it is enabled.
         */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder setFocusAlignment(FocusAlignment alignment) {
            return this;
        }

        /**
         * The size is ignored here, so the ring always spans the target's diagonal, while the
         * library sizes the focus area from this option.
         */
        public Builder setFocusSize(FocusSize size) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean fade) {
            this.fade = fade;
            return this;
        }

        /**
         * Ignored in this stub, so no icon appears beside the info text, unlike the library, which
         * shows one when enabled.
         */
        public Builder enableIcon(boolean enable) {
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setInfoText(String text) {
            view.info.setText(text);
            return this;
        }

        public Builder setShape(FocusShape shape) {
            view.shape = shape;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        public IntroView show() {
            final SharedPreferences prefs = activity.getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE);
            if (prefs.getBoolean(usageId, false))
                return view;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing())
                        return;
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (fade) {
                        view.setAlpha(0f);
                        view.animate().alpha(1f);
                    }
                    prefs.edit().putBoolean(usageId, true).apply();
                }
            }, delayMillis);
            return view;
        }
    }
}
