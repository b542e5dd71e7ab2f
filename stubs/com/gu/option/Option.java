package com.gu.option;

import java.util.NoSuchElementException;

/**
 * Stand-in for com.gu:option 1.3, which DirectoryChooser needs and no registry here serves: only
 * the members that the chooser calls. A value that may be absent; null stands for none.
 */
public final class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> some(T value) {
        return new Option<>(value);
    }

    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public static <T> Option<T> option(T value) {
        return new Option<>(value);
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("none");
        return value;
    }

    public void foreach(UnitFunction<T> function) {
        if (value != null) function.apply(value);
    }
}
