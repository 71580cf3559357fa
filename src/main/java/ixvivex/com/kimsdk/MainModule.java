/*
 * Declares an empty public class with no fields or methods.
 */
package ixvivex.com.kimsdk;

public class MainModule {
}
