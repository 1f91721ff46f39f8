/*
 * A TextSwitcher that cycles through a list of strings, sliding each new entry up from below while
 * the old one slides out the top. setTextList copies the strings and, after 500 ms, starts
 * rotateTask, which shows the current entry and, while there is more than one, advances the index
 * with wraparound and reposts itself every 5000 ms. makeView builds the two text views that the
 * switcher alternates between, both from this view's own attrs. Detaching from the window removes
 * the pending task, so the loop stops with the view.
 */
package com.elterio.hmmp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

public class PushTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private int index;
    private int count;
    private ArrayList<String> texts;
    /**
     * Kept only so that makeView can style each child like this view; with the one-argument
     * constructor it stays null.
     */
    private AttributeSet attrs;

    public PushTextView(Context context) {
        super(context);
        init();
    }

    public PushTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        init();
    }


    private void init(){
        index = 0;
        texts = new ArrayList<>();

        setFactory(PushTextView.this);
        setInAnimation(createInAnimation());
        setOutAnimation(createOutAnimation());
    }

    private Animation createInAnimation(){
        // The Y delta runs from one parent height below (1.0) to rest (0), so each new text rises
        // into place from under the view.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, -0.0f);
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }


    private Animation createOutAnimation(){
        // The old text moves from rest to one parent height above (-1.0); both animations last
        // 1500 ms and are linear, so the two texts move as one block.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, -1.0f);
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }


    @Override
    public View makeView() {
        // Each child gets the same attrs as the switcher, so text styling set in XML on this view
        // applies to both alternating children.
        FocusedTextView textView = new FocusedTextView(getContext(),attrs);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }

    /*
     * Text view that always reports itself as focused.
     */
    private class FocusedTextView extends TextView {

        public FocusedTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean isFocused() {
            return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Without this the posted task would keep reposting itself every 5000 ms after the
            // view has left the window.
            removeCallbacks(rotateTask);
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Runnable rotateTask = new Runnable() {
        public void run() {
            // TextSwitcher puts the text into the hidden child and swaps it in, which runs the in
            // and out animations.
            PushTextView.this.setText(texts.get(index));
            if (count>1){
                // With count 3, index steps 0, 1, 2, 0 and so on; a single entry is shown once and
                // never reposted.
                index = index == (count - 1) ? 0 : index + 1;
                PushTextView.this.postDelayed(this, 5000);
            }
        }
    };


    public void setTextList(ArrayList<String> texts){
        // Stops any rotation already running, so two loops never post at once.
        removeCallbacks(rotateTask);
        index = 0;
        count = texts.size();
        this.texts.clear();
        // The entries are copied, so the caller's list is never cleared, and count is fixed above.
        this.texts.addAll(texts);
        // Blanks the current child, so old text isn't left showing during the 500 ms before the
        // first new entry.
        this.setText(null);
        // An empty list shows nothing.
        if (count > 0) {
            postDelayed(rotateTask,500);
        }

    }
}
