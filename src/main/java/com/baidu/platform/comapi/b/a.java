/*
 * Declares a static method taking two strings whose body is empty.
 */
package com.baidu.platform.comapi.b;

public class a {
    public static void a(String tag, String message) {
    }
}
