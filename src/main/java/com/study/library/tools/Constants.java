/*
 * Declares an empty public class with no members.
 */
package com.study.library.tools;

public class Constants {
}
