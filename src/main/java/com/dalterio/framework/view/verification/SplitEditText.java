/*
 * A numeric field limited to six characters that hides the platform background and cursor and
 * draws its digits itself, one per box. A TextWatcher passes the whole text to the listener after
 * every change, and also as finished whenever the length is six. With no listener, nothing is
 * reported. onDraw never calls the EditText drawing, so only the boxes and digits appear.
 */
package com.dalterio.framework.view.verification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 分格验证码输入框：把输入画在N个方框里，输满N位时回调onInputFinished
 */
public class SplitEditText extends EditText {
    /**
     * Serves both as the input length limit and as the length that triggers onInputFinished.
     */
    private static final int BOX_COUNT = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OnInputListener onInputListener;

    public SplitEditText(Context context) {
        this(context, null);
    }

    public SplitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SplitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(BOX_COUNT)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) {
                    return;
                }
                String text = s.toString();
                onInputListener.onInputChanged(text);
                // Fires on every change that leaves six characters, so deleting a digit and typing
                // it again reports finished twice.
                if (text.length() == BOX_COUNT) {
                    onInputListener.onInputFinished(text);
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Boxes are square and 6dp apart. The side is the smaller of the width share and the inner
        // height. For example, 300 pixels of inner width at density 2 gives 12-pixel gaps and a
        // side of (300 - 60) / 6 = 40, centered in the full height.
        float gap = getResources().getDisplayMetrics().density * 6;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float boxSize = Math.min((width - gap * (BOX_COUNT - 1)) / BOX_COUNT,
                getHeight() - getPaddingTop() - getPaddingBottom());
        float top = (getHeight() - boxSize) / 2;
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        String text = getText() == null ? "" : getText().toString();
        for (int i = 0; i < BOX_COUNT; i++) {
            float left = getPaddingLeft() + i * (boxSize + gap);
            box.set(left, top, left + boxSize, top + boxSize);
            // While focused, the box for the next digit is outlined in the text color; with six
            // digits, no box is highlighted.
            boxPaint.setColor(i == text.length() && isFocused() ? getCurrentTextColor() : Color.GRAY);
            canvas.drawRect(box, boxPaint);
            if (i < text.length()) {
                // Moves the baseline by half of ascent plus descent so the glyph sits vertically
                // centered in its box.
                float baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), baseline, textPaint);
            }
        }
    }
}
