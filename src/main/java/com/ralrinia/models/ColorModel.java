/*
 * Pairs an activity name with its colour name, both plain strings.
 */
package com.ralrinia.models;

public class ColorModel {
    public String color, activity;
}
