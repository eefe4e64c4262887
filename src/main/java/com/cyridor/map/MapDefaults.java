/*
 * Declares an empty final class with no fields or methods.
 */
package com.cyridor.map;

public final class MapDefaults {
}
