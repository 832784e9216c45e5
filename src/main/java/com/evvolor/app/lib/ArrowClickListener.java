/*
 * Moves the implementer's ViewPager2 by one page for an arrow direction. The step is reversed when
 * the dictionary reports right-to-left, so from item 2 Left goes to 3, or to 1 in RTL.
 */
package com.evvolor.app.lib;

import androidx.viewpager2.widget.ViewPager2;

import com.evvolor.core.dictionary.Dictionary;

public interface ArrowClickListener {
    ViewPager2 getViewPager();

    default void onArrowClick(Direction direction) {
        int currentItem = getViewPager().getCurrentItem();
        switch (direction) {
            case Left:
                currentItem += Dictionary.isRtl() ? -1 : 1;
                break;
            case Right:
                currentItem += Dictionary.isRtl() ? 1 : -1;
                break;
        }
        getViewPager().setCurrentItem(currentItem);
    }
}
