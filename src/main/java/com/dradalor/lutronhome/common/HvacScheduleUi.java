/*
 * Contract for a schedule editing UI: it supplies a Context and a post-edit refresh hook.
 */
package com.dradalor.lutronhome.common;

import android.content.Context;

public interface HvacScheduleUi {
    Context getContext();

    void updatePostEdit();
}
