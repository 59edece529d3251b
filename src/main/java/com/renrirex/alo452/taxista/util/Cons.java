/*
 * Declares an empty class, with no fields or methods.
 */
package com.renrirex.alo452.taxista.util;

public class Cons {
}
