/*
 * Checks a card entry form field by field and reports each problem through setError on the
 * EditText at fault. isCardValid checks name, number, expiry and CVV in that order, calling
 * isExpiryValid and passesLuhn along the way. It keeps going after a failure, so every field shows
 * its own error in one pass. The caller supplies the card type, which drives the length, support,
 * Luhn and CVV rules, and the result is true only when all four checks pass.
 */
package com.cyridor.app.payment.cardentry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.cyridor.bluegrass.app.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.regex.Pattern;

@SuppressLint("ResourceAsColor")
public final class CardValidator {

    /**
     * Accepts only a five-character MM/YY entry, and treats the card as valid until 23:59 on the
     * last day of its expiry month.
     */
    static private boolean isExpiryValid(Context context, EditText expiryView) {
        boolean expiryValid = false;
        expiryView.setError(null);
        if (TextUtils.isEmpty(expiryView.getText().toString())) {
            expiryView.setError(context.getString(R.string.card_empty_field));
        }
        else if ( expiryView.getText().toString().length() == 5 && Pattern.compile("((^0(?![^1-9])[1-9]?)|(^1(?![^012])[012]?))(?![^\\/])\\/?[0-9]{0,2}$").matcher(expiryView.getText().toString()).find() ){
            // The pattern admits months 01 to 12 followed by a slash, so characters 0-1 hold the
            // month and characters 3-4 hold the year.
            boolean expiryFormatException = false;
            String expiryMonth = expiryView.getText().toString().substring(0, 2);
            String expiryYear = expiryView.getText().toString().substring(3, 5);
            //get current date and create card expiry date
            Calendar calendar= Calendar.getInstance();
            Calendar calParseDate=Calendar.getInstance();

            try {
                calParseDate.set(Calendar.MONTH,
                        Integer.parseInt(expiryMonth) - 1);
            } catch (NumberFormatException nfe) {
                expiryView.setError(context.getString(R.string.card_date_invalid_format));
                expiryFormatException = true;
            }

            try {
                // The century comes from the current year's first two digits: a year starting with
                // 2 and 0 adds 2*1000 + 0*100 = 2000, so a YY of 31 becomes 2031.
                calParseDate.set(Calendar.YEAR,
                        Integer.parseInt(expiryYear)
                        + Character.getNumericValue(Integer.toString(
                                calendar.get(Calendar.YEAR)).charAt(0)) * 1000
                        + Character.getNumericValue(Integer.toString(
                                calendar.get(Calendar.YEAR)).charAt(1)) * 100);
            } catch (NumberFormatException nfe) {
                expiryView.setError(context.getString(R.string.card_date_invalid_format));
                expiryFormatException = true;
            }

            if (!expiryFormatException) {
                //get the max days for expiry date
                calParseDate.set(Calendar.DAY_OF_MONTH,calParseDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                calParseDate.set(Calendar.HOUR_OF_DAY,23);
                calParseDate.set(Calendar.MINUTE, 59);
                // With the time pushed to the last minute of the month's final day, a card that
                // expires in the current month still passes.
                if (calParseDate.before(calendar)) {
                    expiryView.setError(context.getString(R.string.card_date_invalid_date));
                } else {
                    expiryValid = true;
                }
            }
        } else {
            expiryView.setError(context.getString(R.string.card_date_invalid_date));
        }

        return expiryValid;
    }

    /**
     * cardType must be non-null, because its lengths, Luhn flag and CVV rule are read without a
     * check.
     */
    static public boolean isCardValid(Context context, EditText cardNameView, EditText mCardNumberView, EditText expiryView, EditText cvvView, CardType cardType, Collection<CardType> supportedCardTypes) {

        boolean isNameValid = true, isNumberValid = true, isExpireValid = true, isCvvValid = true;

        if (TextUtils.isEmpty(cardNameView.getText().toString())) {
            cardNameView
                    .setError(context.getString(R.string.card_empty_field));
            isNameValid = false;
        }

        isNameValid = isNameValid  ? true : false;

        mCardNumberView.setError(null);

        // Check card number validity
        if (TextUtils.isEmpty(mCardNumberView.getText().toString())) {
            mCardNumberView
                    .setError(context.getString(R.string.card_empty_field));
            isNumberValid = false;
        } else {

            // Whitespace, such as grouping spaces, is removed before the length and Luhn checks.
            String strippedNumber = mCardNumberView.getText().toString()
                    .replaceAll("\\s", "");
            String message;

            // A type whose minimum and maximum lengths are equal needs exactly that length.
            // Otherwise the length must fall within the range. The checks run in the order length,
            // support, Luhn, and only the first failure sets the message.
            if (cardType.getMinLength() == cardType.getMaxLength()
                    && cardType.getMaxLength() != strippedNumber.length()) {
                message = context.getString(R.string.card_number_invalid_number);
                mCardNumberView.setError(message);
                isNumberValid = false;
            } else if (strippedNumber.length() < cardType
                    .getMinLength()
                    || strippedNumber.length() > cardType
                            .getMaxLength()) {
                message = context.getString(R.string.card_number_invalid_number);
                mCardNumberView.setError(message);
                isNumberValid = false;
            } else if (!supportedCardTypes
                    .contains(cardType)) {
                message = context.getString(R.string.card_not_supported);
                mCardNumberView.setError(message);
                isNumberValid = false;
            } else if (cardType.isLuhnChecked()) {
                if (!passesLuhn(strippedNumber)) {
                    message = context.getString(R.string.card_number_invalid_number);
                    mCardNumberView.setError(message);
                    isNumberValid = false;
                }
            }
        }

        isNumberValid = isNumberValid && isNameValid ? true : false;

        // isExpiryValid is the left operand, so it always runs and sets its own error, even when
        // the name or number has already failed.
        isExpireValid = isExpiryValid(context, expiryView) && isNumberValid ? true: false;

        cvvView.setError(null);

        if (TextUtils.isEmpty(cvvView.getText().toString())) {
            cvvView.setError(context.getString(R.string.card_empty_field));
            isCvvValid = false;
        }else if(cardType == CardType.AmericanExpress){
            // American Express accepts a CVV of the type's length or one less. Every other type
            // needs exactly three characters.
            if(cvvView.length() != CardType.AmericanExpress.getCvvLength() && cvvView.length() != CardType.AmericanExpress.getCvvLength()-1){
                cvvView.setError(context.getString(R.string.card_cvv_invalid_number));
                isCvvValid = false;
            }
        }else if (cvvView.getText().length() != 3) {
            cvvView.setError(context.getString(R.string.card_cvv_invalid_number));
            isCvvValid = false;
        }

        return isNumberValid && isExpireValid && isCvvValid;
    }

    /**
     * Validates a given card number using the luhn algorithm.
     */
    static private boolean passesLuhn(String number) {
        boolean valid = false;
        // Empty input, non-digit text or a value beyond the range of long makes parsing fail, and
        // the method then returns false.
        if(!TextUtils.isEmpty(number)) {
            try {
                // Round-tripping through Long drops leading zeros, which add nothing to the sum.
                String strippedNumber = String.valueOf(Long.parseLong(number));
                int total = 0;
                boolean alternate = false;
                // Walking from the rightmost digit, every second digit is doubled. A doubled value
                // above 9 has 9 taken off, since n % 10 + 1 equals n - 9 for 10 to 18. For "18": 8
                // + 1*2 = 10, which passes.
                for(int i = strippedNumber.length() - 1; i >= 0; i--) {
                    int n = Integer.parseInt(strippedNumber.substring(i, i + 1));
                    if(alternate) {
                        n *= 2;
                        if(n > 9) {
                            n = (n % 10) + 1;
                        }
                    }
                    total += n;
                    alternate = !alternate;
                }
                valid = (total % 10 == 0);
            } catch (NumberFormatException ex) {
            }
        }
        return valid;
    }

}
