/*
 * Declares an empty public class with no fields or methods.
 */
package com.solletor.camera.activity.pay;

public class WeberInterface {
}
