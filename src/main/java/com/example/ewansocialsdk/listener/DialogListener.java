/*
 * Declares an empty interface with no methods to implement.
 */
package com.example.ewansocialsdk.listener;

public interface DialogListener {

}
