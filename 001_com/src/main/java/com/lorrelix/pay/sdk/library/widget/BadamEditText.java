/*
 * EditText that, each time a finger lifts, checks whether the touch fell over the left or right
 * compound drawable and calls the matching listener with this view. The two listeners are optional
 * and set independently, and both can fire on the same lift. The event is always passed on to
 * EditText, so normal text handling still runs.
 */
package com.lorrelix.pay.sdk.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class BadamEditText extends EditText {

    /**
     * Indices into getCompoundDrawables(), which Android returns in left, top, right, bottom
     * order.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_RIGHT = 2;

    public BadamEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadamEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private onDrawableLeftListener mLeftListener;
    private onDrawableRightListener mRightListener;

    public void setDrawableLeftListener(BadamEditText.onDrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public void setDrawableRightListener(BadamEditText.onDrawableRightListener listener) {
        this.mRightListener = listener;
    }


    public interface onDrawableLeftListener {
        public void onDrawableLeftClick(View view);
    }

    public interface onDrawableRightListener {
        public void onDrawableRightClick(View view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mLeftListener != null) {
                    Drawable drawable = getCompoundDrawables()[DRAWABLE_LEFT];
                    if (drawable != null && event.getRawX() <= (getLeft() + drawable.getBounds().width())) {
                        mLeftListener.onDrawableLeftClick(this);
                    }
                }
                if (mRightListener != null) {
                    Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT];
                    // Counts as a hit when the raw x is within one drawable width of the right
                    // edge; for example, right 600 and width 48 accept any x from 552 up.
                    if (drawable != null && event.getRawX() >= (getRight() - drawable.getBounds().width())) {
                        mRightListener.onDrawableRightClick(this);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }
}
