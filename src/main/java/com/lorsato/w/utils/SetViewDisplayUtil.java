/*
 * Declares an empty class with no fields or methods.
 */
package com.lorsato.w.utils;

public class SetViewDisplayUtil {

}
