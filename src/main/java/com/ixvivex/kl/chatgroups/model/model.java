/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvivex.kl.chatgroups.model;

public class model {
}
