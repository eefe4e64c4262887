package com.cyridor.app.payment.cardentry;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Helper {@link TextWatcher} class that will split a string by a slash after
 * every second character. Works with deletion and insertion of characters.
 */
public final class ExpiryDateFormatter implements TextWatcher {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps a slash only at index 2, 5, 8... and never as the last character, so backspacing
        // past a separator works. For example, "1/2" becomes "12".
        int i = 0;
        while (i < s.length()) {

            if ('/' == s.charAt(i)) {
                if ((i + 1) % 3 != 0 || (i + 1 == s.length())) {
                    s.delete(i, i + 1);
                    continue;
                }
            }
            i++;
        }

        // Inserts a slash before a digit at index 2, 5..., so "1225" becomes "12/25". Text that is
        // already formatted is left unchanged, so the edit-triggered re-entry stops.
        for (i = 2; i < s.length(); i += 3) {
            if ("0123456789".indexOf(s.charAt(i)) >= 0) {
                s.insert(i, "/");
            }
        }
    }
}
