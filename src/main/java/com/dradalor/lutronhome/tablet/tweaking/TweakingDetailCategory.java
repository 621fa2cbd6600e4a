/*
 * Fixed set of five tweaking categories, one of which covers all.
 */
package com.dradalor.lutronhome.tablet.tweaking;

public enum TweakingDetailCategory {
    ALL,
    LIGHTS,
    SHADES,
    SCENES,
    FANS,
}
