package evvolor.com.widgets.segment;

import androidx.annotation.Nullable;

/**
 * The legacy Segment key a widget reports with. Declared in Java so that subclasses can override
 * getSegmentKey() and callers can still read it as segmentKey.
 */
public interface SegmentKeyView {

    @Nullable
    String getSegmentKey();
}
