/*
 * Checked exception with no fields or message of its own.
 */
package com.dradalor.lutronhome.common.lhcexceptions;

public class WholeHomeAreaNotCreatedException extends Exception {
}
