package com.cyridor.app.payment.cardentry;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Helper {@link TextWatcher} class that will split a string by a space after
 * every fourth character. Works with deletion and insertion of characters.
 */
public final class CardNumberFormatter implements TextWatcher {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps a space only at index 4, 9, 14... and never as the last character. For example,
        // "41 11" becomes "4111".
        int i = 0;
        while (i < s.length()) {

            if (' ' == s.charAt(i)) {
                if ((i + 1) % 5 != 0 || (i + 1 == s.length())) {
                    s.delete(i, i + 1);
                    continue;
                }
            }
            i++;
        }

        // Inserts a space before a digit at index 4, 9..., so "41111111" becomes "4111 1111". Text
        // that is already formatted is left unchanged, which ends the re-entry.
        for (i = 4; i < s.length(); i += 5) {
            if ("0123456789".indexOf(s.charAt(i)) >= 0) {
                s.insert(i, " ");
            }
        }
    }
}
