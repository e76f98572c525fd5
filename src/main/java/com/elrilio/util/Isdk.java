/*
 * Declares an empty public class with no fields or methods.
 */
package com.elrilio.util;

public class Isdk {
	
}
