/*
 * A horizontal row of TextView cells, one per code digit. It takes a numeric code from the soft
 * keyboard, from hardware digit keys, from a clipboard paste through the long-press menu, or from
 * setEnteredCode. Every input path ends in setEnteredCode, which filters to digits, trims to
 * codeLength, redraws all cells through updateCells and calls the listener. updateCells rebuilds
 * each cell's layout, border, text and font from the current Style. While the view has focus, it
 * highlights the cell after the last digit.
 */
package com.bellato.smsconfirmationview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * A row of symbol cells that takes a numeric code digit by digit (keyboard, paste or
 * setEnteredCode) and reports every change with whether the code is complete.
 */
public class SmsConfirmationView extends LinearLayout {

    public interface OnChangeListener {
        void onCodeChange(String code, boolean isComplete);
    }

    /**
     * Fixed at construction from scv_codeLength, with a default of 6. The number of child cells
     * never changes afterwards.
     */
    private final int codeLength;
    private final boolean pasteEnabled;
    private Style style;
    /**
     * Holds only digits, at most codeLength of them, because setEnteredCode is its only writer. It
     * starts empty.
     */
    private String enteredCode = "";
    private OnChangeListener onChangeListener;

    public SmsConfirmationView(Context context) {
        this(context, null);
    }

    public SmsConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        // The TypedArray is recycled once all attributes have been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmsConfirmationView);
        codeLength = a.getInt(R.styleable.SmsConfirmationView_scv_codeLength, 6);
        pasteEnabled = a.getBoolean(R.styleable.SmsConfirmationView_scv_pasteEnabled, true);
        int fontId = a.getResourceId(R.styleable.SmsConfirmationView_scv_symbolTextFont, 0);
        // Each unset attribute falls back to a library dimen or a fixed color. A font is loaded
        // only when a non-zero resource id was given; otherwise the cells keep their default
        // typeface.
        style = new Style(
                a.getDimensionPixelSize(R.styleable.SmsConfirmationView_scv_symbolWidth, res.getDimensionPixelSize(R.dimen.symbol_view_width)),
                a.getDimensionPixelSize(R.styleable.SmsConfirmationView_scv_symbolHeight, res.getDimensionPixelSize(R.dimen.symbol_view_height)),
                a.getColor(R.styleable.SmsConfirmationView_scv_symbolBackgroundColor, Color.TRANSPARENT),
                a.getColor(R.styleable.SmsConfirmationView_scv_symbolBorderColor, Color.GRAY),
                a.getColor(R.styleable.SmsConfirmationView_scv_symbolBorderActiveColor, Color.BLACK),
                a.getDimensionPixelSize(R.styleable.SmsConfirmationView_scv_symbolBorderWidth, res.getDimensionPixelSize(R.dimen.symbol_view_stroke_width)),
                a.getDimension(R.styleable.SmsConfirmationView_scv_symbolBorderCornerRadius, res.getDimension(R.dimen.symbol_view_corner_radius)),
                a.getColor(R.styleable.SmsConfirmationView_scv_symbolTextColor, Color.BLACK),
                a.getDimension(R.styleable.SmsConfirmationView_scv_symbolTextSize, res.getDimension(R.dimen.symbol_view_text_size)),
                fontId != 0 ? ResourcesCompat.getFont(context, fontId) : null,
                a.getDimensionPixelSize(R.styleable.SmsConfirmationView_scv_symbolsSpacing, res.getDimensionPixelSize(R.dimen.symbols_spacing)),
                a.getBoolean(R.styleable.SmsConfirmationView_scv_showCursor, true));
        a.recycle();

        setOrientation(HORIZONTAL);
        // Focusable in touch mode, so a tap can take focus and the view can receive key and IME
        // input.
        setFocusable(true);
        setFocusableInTouchMode(true);
        for (int i = 0; i < codeLength; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            addView(cell);
        }
        // Draws the empty cells once. The view has no focus yet, so no cell is highlighted.
        updateCells();
        setOnClickListener(v -> showKeyboard());
        setOnLongClickListener(v -> {
            // Returning false when paste is off leaves the long press unconsumed.
            if (!pasteEnabled) return false;
            PopupMenu menu = new PopupMenu(context, this);
            menu.inflate(R.menu.context_menu);
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.paste) pasteFromClipboard();
                return true;
            });
            menu.show();
            return true;
        });
    }

    public String getEnteredCode() {
        return enteredCode;
    }

    /** Keeps the digits of code, up to the code length, and reports the change. */
    public void setEnteredCode(String code) {
        // For example, with codeLength 6, "12-34 5678" keeps "123456". Non-digits are dropped and
        // not counted. Character.isDigit also accepts digits from other scripts.
        StringBuilder digits = new StringBuilder();
        for (char c : code.toCharArray()) {
            if (Character.isDigit(c) && digits.length() < codeLength) digits.append(c);
        }
        enteredCode = digits.toString();
        updateCells();
        // Called on every set, even when the code is unchanged. isComplete is true only at full
        // length.
        if (onChangeListener != null) {
            onChangeListener.onCodeChange(enteredCode, enteredCode.length() == codeLength);
        }
    }

    public OnChangeListener getOnChangeListener() {
        return onChangeListener;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
        updateCells();
    }

    private void updateCells() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView cell = (TextView) getChildAt(i);
            // Fresh LayoutParams each time, so size and spacing from a new Style take effect. The
            // first cell gets no start margin.
            LayoutParams params = new LayoutParams(style.getSymbolWidth(), style.getSymbolHeight());
            params.setMarginStart(i == 0 ? 0 : style.getSymbolsSpacing());
            cell.setLayoutParams(params);
            GradientDrawable background = new GradientDrawable();
            background.setColor(style.getSymbolBackgroundColor());
            background.setCornerRadius(style.getSymbolBorderCornerRadius());
            // The active cell is at index enteredCode.length, the next one to fill. Once the code
            // is full, that index is past the last cell, so none is highlighted.
            boolean active = style.getShowCursor() && hasFocus() && i == enteredCode.length();
            background.setStroke(style.getSymbolBorderWidth(), active ? style.getSymbolBorderActiveColor() : style.getSymbolBorderColor());
            cell.setBackground(background);
            cell.setTextColor(style.getSymbolTextColor());
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getSymbolTextSize());
            if (style.getSymbolTextFont() != null) cell.setTypeface(style.getSymbolTextFont());
            cell.setText(i < enteredCode.length() ? String.valueOf(enteredCode.charAt(i)) : "");
        }
    }

    private void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing service or an empty clipboard leaves the code unchanged.
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip != null && clip.getItemCount() > 0) {
            // Pasted text replaces the current code rather than adding to it, and goes through the
            // same digit filter.
            setEnteredCode(clip.getItemAt(0).coerceToText(getContext()).toString());
        }
    }

    private void showKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(this, 0);
    }

    private void appendDigits(CharSequence text) {
        // Appends only while there is room, and the combined text is trimmed by setEnteredCode.
        // For example, "12345" plus "789" with length 6 gives "123457".
        if (enteredCode.length() < codeLength) setEnteredCode(enteredCode + text);
    }

    private void removeLast() {
        // On an empty code nothing happens, and the listener is not called.
        if (!enteredCode.isEmpty()) setEnteredCode(enteredCode.substring(0, enteredCode.length() - 1));
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraws so that the active border appears or disappears along with focus.
        updateCells();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Tells the system this view takes text input, so the soft keyboard can connect to it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a numeric keyboard. Turning off the extract UI stops a full-screen editor from
        // covering the cells in landscape.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // With fullEditor false, the connection keeps no real text of its own. Commits and deletes
        // are routed to the view instead.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                appendDigits(text);
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Any delete request removes exactly one digit, whatever lengths the keyboard asks
                // for.
                removeLast();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Maps the key code to its digit: KEYCODE_7 minus KEYCODE_0 is 7.
            appendDigits(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            removeLast();
            return true;
        }
        // All other keys fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
