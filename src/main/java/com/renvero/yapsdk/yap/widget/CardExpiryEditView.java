/*
 * Keeps the expiry text to at most four digits, adds a slash after the month once a third digit is
 * typed, and reads month and year back out of those digits.
 */
package com.renvero.yapsdk.yap.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Expiry field shaped "MM/YY". */
public class CardExpiryEditView extends AppCompatEditText {
    public CardExpiryEditView(Context context, AttributeSet attrs) {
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
                String digits = digits();
                // Example: typing 0827 shows 08/27, while 08 stays 08 with no slash yet. Letters
                // and digits past the fourth are dropped.
                String shown = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
                // replace fires this watcher again. The second pass yields the same text, so this
                // equality check ends the loop.
                if (!shown.equals(s.toString())) {
                    s.replace(0, s.length(), shown);
                }
            }
        });
    }

    private String digits() {
        String d = getText() == null ? "" : getText().toString().replaceAll("\\D", "");
        return d.length() > 4 ? d.substring(0, 4) : d;
    }

    /** "MM", or "" while incomplete. */
    public String getMonth() {
        // The month is ready after two digits, so 083 already gives 08 while the year is still
        // empty.
        String d = digits();
        return d.length() >= 2 ? d.substring(0, 2) : "";
    }

    /** The year in four digits ("20" + YY), or "" while incomplete. */
    public String getYear() {
        String d = digits();
        return d.length() == 4 ? "20" + d.substring(2) : "";
    }

    /** The text as shown, with its separator. */
    public String getTextInterval() {
        return getText() == null ? "" : getText().toString();
    }
}
