/*
 * Stand-in for an Android framework interface that Fresco 0.14.1 loads and that the SDK 35 class
 * library no longer holds; without it Fresco.initialize fails.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
