/*
 * Shows a one-line heads-up banner in its own overlay window and hides it on a timer or an upward
 * fling. show() sets the title, adds the view through HeadsUpViewUtil on the first call, and
 * restarts a delayed mRunnable. dismiss() cancels that runnable and removes the window. mShowing
 * links the two, so repeated show() calls reuse the window and repeated dismiss() calls do
 * nothing. Touches on the inflated layout go to a GestureDetector whose listener acts only on
 * flings.
 */
package com.huawei.luckymoney.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.luckymoney.R;

@SuppressWarnings("unused")
public class HeadsUpView extends FrameLayout {
    /**
     * Milliseconds before the automatic dismiss; each show() restarts the full 10 seconds.
     */
    private static final long SHOW_DURATION = 10000L;

    /**
     * Minimum upward travel in pixels, from the first to the last touch point, for a fling to
     * dismiss.
     */
    private static final int DISTANCE = 100;

    /**
     * Bound to the main looper so the timed dismiss runs on the UI thread whichever thread called
     * show().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Window height in pixels passed to showHeadsUpView, with MATCH_PARENT as the width.
     */
    private final int mHeight = getResources().getDimensionPixelSize(R.dimen.lucky_money_headsup_height);

    private boolean mShowing = false;

    private TextView mTitle;

    private View mPositiveAction;

    private View mViewHead;

    private final Runnable mRunnable = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    private GestureDetector mGestureDetector = null;

    public HeadsUpView(Context context) {
        super(context);
        init(context);
    }

    public HeadsUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeadsUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with no root, so the layout's own root params are not applied; the result
        // becomes this frame's single child.
        mViewHead = LayoutInflater.from(context).inflate(R.layout.layout_lucky_money_headsup, null);
        mTitle = mViewHead.findViewById(R.id.title);
        mPositiveAction = mViewHead.findViewById(R.id.ok);

        addView(mViewHead);
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
        mViewHead.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector != null) {
                    return mGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    public void setPositiveClickListener(OnClickListener listener) {
        mPositiveAction.setOnClickListener(listener);
    }

    public void setNegativeClickListener(OnClickListener listener) {
    }

    public void setHeadViewClickListener(OnClickListener listener) {
        mViewHead.setOnClickListener(listener);
    }

    public void show(String content) {
        if (mShowing) {
            mTitle.setText(content);
            // Removing before reposting keeps only one pending dismiss and starts the 10-second
            // period over.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, SHOW_DURATION);
        } else {
            mShowing = true;
            mTitle.setText(content);
            // mShowing is set even when showHeadsUpView adds nothing because overlay permission is
            // missing; dismiss then skips the window removal because the view has no parent.
            HeadsUpViewUtil.showHeadsUpView(this, LayoutParams.MATCH_PARENT, mHeight);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, SHOW_DURATION);
        }
    }

    /**
     * Changes the text only while showing, and leaves the dismiss timer running as it was.
     */
    public void update(String content) {
        if (mShowing) {
            mTitle.setText(content);
        }
    }

    public void dismiss() {
        if (mShowing) {
            mShowing = false;
            mHandler.removeCallbacks(mRunnable);
            mTitle.setText("");
            HeadsUpViewUtil.removeHeadsUpView(this);
        }
    }

    class MyGestureListener implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float startX = e1.getX();
            float startY = e1.getY();
            float lastX = e2.getX();
            float lastY = e2.getY();

            // The fling counts as vertical when the Y change exceeds the X change. For example, a
            // fling from (50, 300) to (70, 150) has dx 20 and dy 150, so it is vertical, and
            // because it moves more than 100 upward it dismisses.
            boolean isVertical = Math.abs(startX - lastX) < Math.abs(startY - lastY);

            // an upward fling dismisses the view
            if (isVertical && (startY - lastY) > DISTANCE) {
                dismiss();
                return true;
            } else {
                return false;
            }
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }
}
