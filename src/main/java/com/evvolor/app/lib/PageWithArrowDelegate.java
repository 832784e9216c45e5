/*
 * Wires two arrow views to one click handler and decides which arrows are available for a page
 * position. A click sends analytics and forwards a Direction to the ArrowClickListener. Callers
 * must set the listener and segmentTag before any arrow click, and both arrow views before
 * initLeftRightButton, because these are used without null checks. disableArrows chooses between
 * disabling the unavailable arrows and hiding them.
 */
package com.evvolor.app.lib;

import android.view.View;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.analytics.segment.Segment;
import com.evvolor.app.presentation.common.util.AnalyticsUtils;
import com.evvolor.core.dictionary.Dictionary;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public class PageWithArrowDelegate implements View.OnClickListener {
    private ArrowClickListener mArrowClickListener;
    private View mLeft;
    private View mRight;
    private Boolean disableArrows = false;

    public Boolean getDisableArrows() {
        return disableArrows;
    }

    public void setDisableArrows(Boolean disableArrows) {
        this.disableArrows = disableArrows;
    }

    /**
     * Invoked on every click to supply the analytics tags. A null result skips the second report.
     */
    public Function0<ArrayList<String>> segmentTag;

    public PageWithArrowDelegate() {
    }

    public View getLeft() {
        return mLeft;
    }

    /**
     * A null view is stored but gets no click listener.
     */
    public void setLeft(View leftArrow) {
        mLeft = leftArrow;
        if (leftArrow != null) {
            leftArrow.setOnClickListener(this);
        }
    }

    public View getRight() {
        return mRight;
    }

    public void setRight(View rightArrow) {
        mRight = rightArrow;
        if (rightArrow != null) {
            rightArrow.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The view id, not which setter received the view, selects the direction. A view with any
        // other id moves nothing, and reportV2Segment then reports nothing for it.
        if (viewId == R.id.direction_left) {
            Segment.reportButton("past arrow");
            mArrowClickListener.onArrowClick(Direction.Left);
        } else if (viewId == R.id.direction_right) {
            Segment.reportButton("future arrow");

            mArrowClickListener.onArrowClick(Direction.Right);
        }
        reportV2Segment(viewId);
    }

    private void reportV2Segment(int viewId) {
        String objectName = null;
        if (viewId == R.id.direction_left) {
            objectName = "arrow-back";
        } else if (viewId == R.id.direction_right) {
            objectName = "arrow-forward";
        }
        ArrayList<String> segmentTags = segmentTag.invoke();
        if (segmentTags != null && objectName != null) {
            AnalyticsUtils.INSTANCE.reportButton(objectName, null, segmentTags);
        }
    }

    /**
     * Pages are 1-based, and a single page (totalPages 1) is checked first so both arrows are off.
     * Example with 5 pages in left-to-right: on page 1 left is on and right is off, on page 5 left
     * is off and right is on, and in between both are on. RTL swaps these.
     */
    public void initLeftRightButton(int currPage, int totalPages) {
        final boolean isRtl = Dictionary.isRtl();

        boolean leftEnabled;
        if (totalPages == 1) {
            leftEnabled = false;
        } else if (totalPages == currPage) {
            leftEnabled = isRtl;
        } else if (currPage == 1) {
            leftEnabled = !isRtl;
        } else {
            leftEnabled = true;
        }

        boolean rightEnabled;
        if (totalPages == 1) {
            rightEnabled = false;
        } else if (totalPages == currPage) {
            rightEnabled = !isRtl;
        } else if (currPage == 1) {
            rightEnabled = isRtl;
        } else {
            rightEnabled = true;
        }

        // When true, the arrows stay visible but unclickable. Otherwise the unavailable ones
        // become INVISIBLE, which keeps their layout space.
        if (disableArrows) {
            mLeft.setEnabled(leftEnabled);
            mRight.setEnabled(rightEnabled);

        } else {
            mLeft.setVisibility(leftEnabled ? View.VISIBLE : View.INVISIBLE);
            mRight.setVisibility(rightEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public ArrowClickListener getArrowClickListener() {
        return mArrowClickListener;
    }

    public void setArrowClickListener(ArrowClickListener arrowClickListener) {
        mArrowClickListener = arrowClickListener;
    }
}
