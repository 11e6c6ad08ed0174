/*
 * Declares an empty public class with no members or behaviour.
 */
package com.dalterio.module.login;

public class Placeholder {
}
