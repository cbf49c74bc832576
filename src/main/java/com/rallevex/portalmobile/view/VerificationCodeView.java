/*
 * Builds six equally wide numeric EditText boxes in code and links them with per-box listeners.
 * Each box's text watcher moves focus forward, then rebuilds the code from all boxes through
 * onCodeChanged, which reports it to the one listener. A key listener handles Delete across boxes.
 * Until a listener is set, changes are not reported.
 */
package com.rallevex.portalmobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Row of single-digit boxes for an SMS code. Typing a digit moves to the next box, Delete on an
 * empty box goes back one; once every box holds a digit the listener gets the whole code.
 */
public class VerificationCodeView extends LinearLayout {

    private static final int CODE_LENGTH = 6;

    private final EditText[] boxes = new EditText[CODE_LENGTH];
    private OnCodeFinishListener onCodeFinishListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Copy of the loop index so each box's listeners know which box they belong to.
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // One character per box, so each box's text length is 0 or 1.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus moves only when a digit was entered and never past the last box;
                    // clearing a box leaves focus where it is.
                    if (s.length() == 1 && index < CODE_LENGTH - 1) {
                        boxes[index + 1].requestFocus();
                    }
                    // Runs on every change, deletions included, so the listener also sees the
                    // shortened code.
                    onCodeChanged();
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consumes only a Delete press on an already empty box that is not the first;
                    // otherwise the box deletes its own digit normally. Example: digits in boxes
                    // 0-2, focus on empty box 3: Delete clears box 2 and focuses it.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && boxes[index].length() == 0 && index > 0) {
                        // Clearing fires that box's watcher, which reports the shorter code
                        // without moving focus.
                        boxes[index - 1].setText("");
                        boxes[index - 1].requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            boxes[i] = box;
            // Width 0 with weight 1 gives all six boxes equal shares of the row.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Joins the boxes in order. Empty boxes add nothing, so digits in boxes 0 and 2 give a
     * two-character code with no gap.
     */
    private void onCodeChanged() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            // Slots stay null until the constructor has assigned them.
            if (box != null) {
                code.append(box.getText());
            }
        }
        if (onCodeFinishListener == null) {
            return;
        }
        onCodeFinishListener.onTextChange(this, code.toString());
        // Fires after onTextChange for every change that leaves all six boxes filled.
        if (code.length() == CODE_LENGTH) {
            onCodeFinishListener.onComplete(this, code.toString());
        }
    }

    /**
     * The first box, which takes the focus and the keyboard when the screen opens.
     */
    public EditText getFirst() {
        return boxes[0];
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.onCodeFinishListener = listener;
    }

    public interface OnCodeFinishListener {
        void onTextChange(View view, String content);

        void onComplete(View view, String content);
    }
}
