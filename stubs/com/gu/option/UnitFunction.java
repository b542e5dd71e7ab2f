package com.gu.option;

/**
 * Stand-in for com.gu:option 1.3's function type (see Option): a call that returns nothing.
 */
public interface UnitFunction<T> {
    void apply(T value);
}
