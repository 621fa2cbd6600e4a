/*
 * Lists the three project kinds: RADIORA2, HWQS and HWI.
 */
package com.dradalor.lutronhome.model;

public enum ProjectType {
    RADIORA2, HWQS, HWI
}
