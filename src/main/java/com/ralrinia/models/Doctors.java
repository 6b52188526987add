/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.ralrinia.models;

public class Doctors {
}
