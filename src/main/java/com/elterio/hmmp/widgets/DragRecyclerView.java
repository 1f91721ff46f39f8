/*
 * A RecyclerView whose rows can be dragged vertically to reorder them. An outside caller starts a
 * drag with startDrag, which snapshots the row into a bitmap, hides the real row and draws the
 * copy on top in dispatchDraw. Once dragging, the item touch listener takes every event: the copy
 * follows the finger, and each time the finger leaves the current slot the move is reported to
 * OnItemMovedListener as single steps between neighbours. On release the copy animates to the
 * final slot's top and the real row is shown again. The class never reorders adapter data itself;
 * it only reports moves.
 */
package com.elterio.hmmp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class DragRecyclerView extends RecyclerView {
    /**
     * 被拖动的View的容器位置
     */
    private int dragPosition;

    /**
     * 是否被拖动
     */
    private boolean dragging = false;

    /**
     * 是否在进行拖动动画
     */
    private boolean settling = false;

    /**
     * 拖动View的位置
     */
    private Rect dragRect = new Rect();

    /**
     * 拖动变化后的位置
     */
    private int itemTop, itemBottom;

    /**
     * 被拖动的View
     */
    private View dragView;

    /**
     * 拖动过程中的绘制封装
     */
    private Drawable dragDrawable;

    /**
     * 动画时间间隔
     */
    private int animDuration;

    /**
     * While null, moves are still tracked but reported to no one.
     */
    private OnItemMovedListener itemMovedListener = null;

    public DragRecyclerView(final Context context) {
        super(context);
        init(context);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // The system's short animation time, in milliseconds, sets how long the released copy
        // takes to settle.
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Every constructor calls init once, so exactly one drag listener is installed.
        addOnItemTouchListener(new DragTouchListener());
    }

    private void notifyItemMoved(int begin, int target) {
        if (itemMovedListener != null) {
            itemMovedListener.onItemMoved(begin, target);
        }
    }

    /**
     * 开始拖动
     *
     * @param view 被拖动的View
     */
    public void startDrag(final View view) {
        // The view must already be laid out, because its width and height size the snapshot
        // bitmap. No drag starts while a released copy settles, so the touch that released it
        // (which the handle sees too) starts none.
        if (settling) {
            return;
        }
        // From here on the touch listener intercepts all events until release.
        dragging = true;

        dragView = view;
        // itemTop and itemBottom hold the bounds of the slot the row will land in; they start as
        // the row's own bounds.
        itemTop = dragView.getTop();
        itemBottom = dragView.getBottom();
        // dragPosition is an adapter position, so later moves are reported in the adapter's terms,
        // not by child index.
        dragPosition = getChildAdapterPosition(dragView);

        final Bitmap bitmap = Bitmap.createBitmap(dragView.getWidth(), dragView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Drawing the row into the bitmap freezes how it looks now; later changes to the row
        // aren't seen in the copy.
        dragView.draw(canvas);
        dragDrawable = new BitmapDrawable(bitmap);
        dragRect.left = dragView.getLeft();
        dragRect.top = itemTop;
        dragRect.right = dragRect.left + dragView.getWidth();
        dragRect.bottom = dragRect.top + dragView.getHeight();
        dragDrawable.setBounds(dragRect);
        // INVISIBLE keeps the row's space in the layout, leaving a gap where the copy settles
        // back.
        dragView.setVisibility(INVISIBLE);
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        // The copy is drawn after the children so it sits on top, and it stays drawn during the
        // settle animation until settling is cleared.
        if (dragging || settling) {
            dragDrawable.draw(canvas);
        }
    }

    private class DragTouchListener implements
            OnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent motionEvent) {
            // 如果正在拖动，拦截触摸事件
            // A release seen here (a tap on the handle, no move between) never reaches
            // onTouchEvent, so it ends the drag here.
            int action = motionEvent.getAction();
            if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                onTouchEvent(recyclerView, motionEvent);
            }
            // Returning true while dragging routes the gesture to onTouchEvent below, so the list
            // itself doesn't scroll under the finger.
            return dragging;
        }

        @Override
        public void onTouchEvent(final RecyclerView recyclerView, final MotionEvent motionEvent) {
            if (!dragging) {
                return;
            }

            float yPosition = motionEvent.getY();

            // Probing at half the width finds the row under the finger wherever the finger sits
            // horizontally.
            final View child = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2, yPosition);

            // A release over no row (below the last one) ends the drag in the current slot.
            if (child != null || motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                // 获取手指下方item的position
                int pos = child != null ? recyclerView.getChildAdapterPosition(child) : dragPosition;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Centres the copy on the finger: with a 100 px tall copy and y = 340, its
                        // top moves to 290.
                        dragRect.offsetTo(
                                dragRect.left,
                                (int) (yPosition - dragRect.height() / 2)
                        );
                        dragDrawable.setBounds(dragRect);

                        // 移动过程中，用户手指在每个item末端时才交换，否则不交换
                        if (dragPosition != pos && (yPosition < itemTop || yPosition > itemBottom)) {
                            // Moves are reported one step at a time: from slot 2 to slot 5 gives
                            // (2,3), (3,4), (4,5), so a listener only ever swaps neighbours.
                            if (pos > dragPosition) {
                                for (int p = dragPosition; p < pos; p++) {
                                    notifyItemMoved(p, p + 1);
                                }
                            } else {
                                for (int p = dragPosition; p > pos; p--) {
                                    notifyItemMoved(p, p - 1);
                                }
                            }
                            dragPosition = pos;
                            // The row now under the finger gives the new slot's bounds, which are
                            // also where the copy will settle on release.
                            itemTop = child.getTop();
                            itemBottom = child.getBottom();
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Animates the copy's top from where the finger left it to the slot's top,
                        // for example from 290 to 300, redrawing on each frame.
                        final ValueAnimator anim = ValueAnimator.ofInt(dragRect.top, itemTop)
                                .setDuration(animDuration);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                                settling = true;
                                invalidate();
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                // Until this runs, startDrag refuses to begin, and the hidden row
                                // is only shown once the copy has arrived.
                                settling = false;
                                invalidate();
                                dragView.setVisibility(VISIBLE);
                            }
                        });
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(final ValueAnimator animation) {
                                dragRect.offsetTo(dragRect.left, (Integer) animation.getAnimatedValue());
                                dragDrawable.setBounds(dragRect);
                                invalidate();
                            }
                        });
                        anim.start();

                        // 刷新被拖动的itemView到最新的位置
                        if (dragPosition != pos) {
                            if (pos > dragPosition) {
                                for (int p = dragPosition; p < pos; p++) {
                                    notifyItemMoved(p, p + 1);
                                }
                            } else {
                                for (int p = dragPosition; p > pos; p--) {
                                    notifyItemMoved(p, p - 1);
                                }
                            }
                        }
                        dragPosition = pos;

                        // From now on the interceptor returns false, so touches go back to the
                        // list.
                        dragging = false;
                        // 重绘统一刷新
                        invalidate();
                        break;
                }
            }
        }

        /**
         * Left empty, so a child asking the list not to intercept has no effect on this listener.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        }

    }

    /**
     * 注册Item交换变化监听器
     *
     * @param listener 监听器对象
     */
    public void setOnItemMovedListener(final OnItemMovedListener listener) {
        // Replaces any earlier listener; passing null stops reports.
        itemMovedListener = listener;
    }

    /**
     * Item位置交换变化时回调接口
     */
    public interface OnItemMovedListener {
        /**
         * 当Item交换位置后回调
         *
         * @param from Item原本所在的position
         * @param to   Item被交换后，最新的position坐标
         */
        void onItemMoved(int from, int to);
    }
}
