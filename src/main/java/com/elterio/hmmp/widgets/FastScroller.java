/*
 * A vertical scroll bar drawn at the right edge of this view for an attached RecyclerView, with a
 * thumb that can be dragged and an optional bubble showing a section label. setRecyclerView
 * installs scrollListener, which shows the bar when the user starts dragging the list, moves the
 * thumb in step with the list's scroll offset, and starts a fade-out 1500 ms after the list goes
 * idle. Pressing the thumb turns on dragging: moving then scrolls the list to the item at the same
 * fraction of the view's height and takes the bubble text from the SectionIndexer. Release fades
 * the bubble and passes an idle state to scrollListener, so the bar fades too. setRecyclerView
 * must come before any touch, since onDragTo and the release path use recyclerView.
 */
package com.elterio.hmmp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.AppUtils;
import com.elterio.hmmp.helpers.ColorUtils;

public class FastScroller extends View {
    /**
     * Both fade animators are built on their first hide and then reused, cancelled and restarted
     * from full alpha.
     */
    private ValueAnimator bubbleFadeOut = null;
    private ValueAnimator barFadeOut = null;

    public FastScroller(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Maps an adapter position to the label shown in the bubble; it is asked again on every thumb
     * move.
     */
    public interface SectionIndexer {
        String getSectionText(int position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While the bar is hidden nothing is drawn, the bubble included.
        if (!barVisible) {
            return;
        }

        int w = getWidth(), h = getHeight();
        // The bar fills the rightmost barWidth pixels; the rest of the view's width is room for
        // the bubble.
        float left = w - barWidth;

        // The bar's alpha is scaled by barAlpha, which the fade animates from 1 to 0.
        paint.setColor(ColorUtils.adjustAlpha(trackColor, barAlpha));
        canvas.drawRect(left, 0, w, h, paint);

        paint.setColor(ColorUtils.adjustAlpha(thumbColor, barAlpha));
        canvas.drawRect(left, thumbY, w, thumbY + thumbHeight, paint);

        if (bubbleEnabled && bubbleVisible && bubbleText != null) {
            bubblePath.reset();
            paint.setColor(ColorUtils.adjustAlpha(thumbColor, bubbleAlpha));
            // The bubble spans x plus or minus its radius, so its right edge stops the right
            // padding short of the bar.
            float x = left - bubbleRadius - getPaddingRight();
            // Before the clamp, the bubble's centre sits one radius above the thumb's middle, so
            // its bottom edge lines up with the thumb's centre.
            float y = thumbY + thumbHeight / 2 - bubbleRadius;
            float clampedY = AppUtils.clamp(y, getPaddingTop() + bubbleRadius, h - getPaddingBottom() - bubbleRadius);
            bubbleRect.set(x - bubbleRadius, clampedY - bubbleRadius, x + bubbleRadius, clampedY + bubbleRadius);
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left; bottom-right is 0, so that square corner points at the thumb.
            bubblePath.addRoundRect(bubbleRect, new float[]{bubbleRadius, bubbleRadius, bubbleRadius, bubbleRadius, 0, 0,
                    bubbleRadius, bubbleRadius}, Path.Direction.CW);
            canvas.drawPath(bubblePath, paint);

            paint.setColor(Color.WHITE);
            // Centres the text on the bubble using the bounds measured in updateBubble, with the
            // baseline half the text height below the centre.
            canvas.drawText(bubbleText, x - textBounds.width() / 2.0f, clampedY + textBounds.height() / 2.0f, paint);
        }
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch area runs three bar widths in from the right edge (24 px for an 8 px
                // bar) and covers only the thumb's vertical span.
                if (x > getWidth() - barWidth * 3 && y > thumbY && y < thumbY + thumbHeight) {
                    dragging = true;
                    // Cancels a pending or running hide, so the bar stays fully shown for the
                    // whole thumb drag.
                    removeCallbacks(hideBarTask);
                    if (barFadeOut != null) {
                        barFadeOut.cancel();
                    }
                    if (!barVisible) {
                        showBar();
                    }
                    showBubble();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onDragTo(y);
                // Move and release only arrive after a down this method accepted, since returning
                // false on down ends delivery of the rest of the gesture.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onDragTo(y);
                hideBubble();
                dragging = false;

                // Passing an idle state with dragging already false makes scrollListener schedule
                // the bar's fade-out.
                scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                break;
        }
        return dragging;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // This becomes the list's scroll listener, which is what keeps the thumb following the
        // list.
        this.recyclerView.setOnScrollListener(scrollListener);
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    private RecyclerView recyclerView;

    private SectionIndexer sectionIndexer;

    public void setShowBubble(boolean show) {
        // This only gates drawing; updateBubble still fetches and measures the text.
        bubbleEnabled = show;
    }

    private float barWidth;

    private float thumbHeight;

    private int trackColor;

    private int thumbColor;

    private float textSize;

    private float bubbleRadius;

    private boolean dragging = false;

    /**
     * False when the list holds fewer than two screens of items; onScrolled then leaves the thumb
     * where it is.
     */
    private boolean scrollable = true;

    private Paint paint;

    private float thumbY;

    private Rect textBounds = new Rect();

    private String bubbleText;

    private float barAlpha = 0f;

    private float bubbleAlpha = 0f;

    private boolean barVisible = false;

    private boolean bubbleEnabled = true;

    private Path bubblePath = new Path();

    private RectF bubbleRect = new RectF();

    private boolean bubbleVisible = false;

    /**
     * Each animation frame copies the animated alpha into barAlpha and redraws.
     */
    private ValueAnimator.AnimatorUpdateListener barAlphaUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            barAlpha = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private ValueAnimator.AnimatorUpdateListener bubbleAlphaUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            bubbleAlpha = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private Runnable hideBarTask = new Runnable() {
        public void run() {
            hideBar();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // With 30 items and 10 rows on screen the ratio is 3, so the list is scrollable; with
            // 15 items it is 1.5, so it is not.
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = recyclerView.getAdapter().getItemCount();
            if ((float) totalItemCount / visibleItemCount < 2) {
                scrollable = false;
                return;
            }
            // Checked anew each time, so a list that has grown scrolls the thumb again.
            scrollable = true;

            // A list that comes to rest while the thumb is not held schedules the fade-out 1500 ms
            // later.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !dragging) {
                postDelayed(hideBarTask, 1500);
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                removeCallbacks(hideBarTask);
                // A running fade-out ends at once (clearing barVisible), so the bar is shown again.
                if (barFadeOut != null) {
                    barFadeOut.cancel();
                }
                if (!barVisible) {
                    showBar();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dragging || !scrollable) {
                return;
            }
            // The proportion is 0 at the top and 1 at the bottom: a range of 3000, an extent of
            // 1000 and an offset of 500 give 0.25.
            int extent = recyclerView.computeVerticalScrollExtent();
            float proportion = (float) recyclerView.computeVerticalScrollOffset()
                    / (recyclerView.computeVerticalScrollRange() - extent);
            setThumbPosition(proportion);
        }

    };

    private void showBar() {
        // The bar appears at once at full alpha; only hiding is animated.
        barAlpha = 1f;
        barVisible = true;
        invalidate();
    }

    private void setThumbPosition(float position) {
        // Maps 0 to 1 onto the thumb's top, running from 0 to the view height minus the thumb
        // height, so the thumb never leaves the view.
        thumbY = (getHeight() - thumbHeight) * position;
        invalidate();
	}

	private void hideBar() {
        if (barFadeOut == null) {
            barFadeOut = ValueAnimator.ofFloat(1f, 0f);
            barFadeOut.addUpdateListener(barAlphaUpdater);
            barFadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    barVisible = false;
                    invalidate();
                }
            });
        } else {
            // Cancelling ends the fade, which clears barVisible; start then runs it again from
            // full alpha.
            barFadeOut.cancel();
        }
        barFadeOut.start();
	}

    private void showBubble() {
        // A fade still running from the last release would hide the bubble during this drag.
        if (bubbleFadeOut != null) {
            bubbleFadeOut.cancel();
        }
        bubbleAlpha = 1f;
        bubbleVisible = true;
        invalidate();
    }

    private void hideBubble() {
        if (bubbleFadeOut == null) {
            bubbleFadeOut = ValueAnimator.ofFloat(1f, 0f);
            bubbleFadeOut.addUpdateListener(bubbleAlphaUpdater);
            bubbleFadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    bubbleVisible = false;
                    invalidate();
                }
            });
        } else {
            bubbleFadeOut.cancel();
        }
        bubbleFadeOut.start();
    }

    private void onDragTo(float y) {
        // For a 1000 px view, y = 250 and 50 items, the position is 0.25 and the item is 12; a
        // finger below the view is capped at the last item.
        float position = Math.max(0f, (y / getHeight()));
        int sectionCount = recyclerView.getAdapter().getItemCount();
        int itemPosition = Math.min((int) (sectionCount * position), sectionCount - 1);
        recyclerView.scrollToPosition(itemPosition);
        // Centres the thumb on the finger, kept between the top and the bottom of the view.
        float thumbY = y - thumbHeight / 2;
        this.thumbY = Math.max(0, Math.min(getHeight() - thumbHeight, thumbY));
        updateBubble(itemPosition);
        invalidate();
    }

    private void updateBubble(int position) {
        // Without an indexer bubbleText stays null, so onDraw never draws the bubble. An empty
        // list gives position -1, which has no section.
        if (sectionIndexer != null && position >= 0) {
            bubbleVisible = true;
            bubbleText = sectionIndexer.getSectionText(position);
            // The measured bounds are kept for onDraw to centre the text inside the bubble.
            paint.getTextBounds(bubbleText, 0, bubbleText.length(), textBounds);
        }
    }

    private void initAttributes(Context context, final AttributeSet attrs) {
        if (attrs != null) {
            // Dimensions and colour come from the attrs or the default style, with 0 for any
            // missing value; with no attrs all of them stay 0.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FastScroller, R.attr.fastScrollerStyle, R.style.DefFastScrollerStyle);
            try {
                barWidth = typedArray.getDimension(R.styleable.FastScroller_fsLineWidth, 0);
                thumbHeight = typedArray.getDimension(R.styleable.FastScroller_fsHandleHeight, 0);
                thumbColor = typedArray.getColor(R.styleable.FastScroller_fsColor, 0);
                textSize = typedArray.getDimension(R.styleable.FastScroller_fsTextSize, 0);
                bubbleRadius = typedArray.getDimension(R.styleable.FastScroller_fsTipRadius, 0);
            } finally {
                typedArray.recycle();
            }
        }
        // The track colour always comes from this resource and is not read from the attrs.
        trackColor = context.getResources().getColor(R.color.fast_scroller_background);
        paint = new Paint();
        paint.setAntiAlias(true);
        // One paint serves the track, the thumb, the bubble and the text; the text size set here
        // is used both to measure and to draw the label.
        paint.setTextSize(textSize);
    }
}
