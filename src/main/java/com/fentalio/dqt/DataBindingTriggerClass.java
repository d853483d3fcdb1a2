/*
 * Empty class with no members or behavior of its own.
 */
package com.fentalio.dqt;

public class DataBindingTriggerClass {
}
