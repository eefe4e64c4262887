/*
 * Declares a final class with no members.
 */
package com.cyridor.social;

public final class SocialUtils {
}
