package com.tordera.atmfinder.util;

/**
 * Marks the classes that share the app's constants; it declares no member.
 */
public interface AppConstants {
}
