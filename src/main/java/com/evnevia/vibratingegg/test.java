/*
 * Declares an empty class with no members and no behaviour.
 */
package com.evnevia.vibratingegg;

public class test {

}
