/*
 * Spinner subclass with only the constructor that layout inflation calls; every behaviour,
 * including the selected position, comes from Spinner.
 */
package com.ralrinia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The spinner of the roster settings screen. It is a plain Spinner: until an adapter is set it
 * reports position -1, which the screen reads as "nothing chosen".
 */
public class HintSpinner extends Spinner {

    public HintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
