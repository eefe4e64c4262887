/*
 * Holds the card form's input widgets so the registrar can read the entered card and ID values and
 * flag errors on them.
 */
package com.cyridor.app.payment.gateway;

import android.widget.EditText;
import android.widget.Spinner;

public final class CardFormViews {
    public EditText cardholderNameField;
    public EditText cardNumberField;
    public EditText expiryDateField;
    public EditText securityCodeField;
    public EditText idNumberField;
    public Spinner idTypeSpinner;
}
