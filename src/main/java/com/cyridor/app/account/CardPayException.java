/*
 * Checked exception type for card payment errors; it carries no extra fields.
 */
package com.cyridor.app.account;

public final class CardPayException extends Exception {
}
