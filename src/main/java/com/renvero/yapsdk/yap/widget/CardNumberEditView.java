/*
 * Reformats whatever is typed into groups of four digits, and hands back the plain digits for
 * checking.
 */
package com.renvero.yapsdk.yap.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Card number field: shows the digits in groups of four. */
public class CardNumberEditView extends AppCompatEditText {
    public CardNumberEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces and any other non-digits are stripped first, so a pasted
                // 4111-1111-1111-1111 shows as 4111 1111 1111 1111. The number has no length limit
                // here.
                String digits = s.toString().replaceAll("\\D", "");
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        shown.append(' ');
                    }
                    shown.append(digits.charAt(i));
                }
                // Without this check, the replace would trigger the watcher again without end; the
                // second pass finds the text unchanged.
                if (!shown.toString().equals(s.toString())) {
                    s.replace(0, s.length(), shown);
                }
            }
        });
    }

    /** The digits only. */
    public String getTextTrim() {
        return getText() == null ? "" : getText().toString().replaceAll("\\D", "");
    }
}
