// Stands in for the hidden framework interface com.android.internal.util.Predicate, which Fresco 0.12 implements
// and which is gone from android-all 35 (as on Android 9+ devices); without it Fresco.initialize() fails.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
