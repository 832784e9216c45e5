// Stand-in for androidx.emoji:emoji's EmojiTextView (no registry serves it): a text view; the platform draws the
// emoji it shows.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
