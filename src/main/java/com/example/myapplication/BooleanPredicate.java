/*
 * Accepts an object only when it is Boolean true; null or a non-Boolean throws.
 */
package com.example.myapplication;

import java.util.function.Predicate;

public final class BooleanPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return ((Boolean) obj).booleanValue();
    }
}
