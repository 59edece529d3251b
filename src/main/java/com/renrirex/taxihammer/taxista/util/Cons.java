/*
 * Declares a public class named Cons that has no members.
 */
package com.renrirex.taxihammer.taxista.util;

public class Cons {
}
