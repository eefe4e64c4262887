package com.belvivio.android.service;

/**
 * Final class with no members and only the implicit constructor.
 */
public final class ServiceConstants {
}
