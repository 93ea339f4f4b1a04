package com.tordera.atmfinder.util;

/**
 * Marks the app's screens and data access classes; it declares no member.
 */
public interface BaseInterface {
}
