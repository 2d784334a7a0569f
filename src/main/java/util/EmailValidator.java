/*
 * A null or empty address gives false; otherwise Patterns.EMAIL_ADDRESS must match the whole
 * string.
 */
package util;

import android.text.TextUtils;
import android.util.Patterns;

public final class EmailValidator {
    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
