package com.dradalor.lutronhome.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Cancels all pending handler work when the finger lifts, the gesture is cancelled, or the touch
 * leaves the view.
 */
public class OnDragOffListener implements View.OnTouchListener{

    private final Handler mHandler;

    public OnDragOffListener(Handler h)
    {
        this.mHandler = h;
    }
    
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
          // null clears every callback and message on the handler, not just those posted by this
          // view.
          mHandler.removeCallbacksAndMessages(null);

          // Continue to process the event and do not consume it
          return false;

        case MotionEvent.ACTION_MOVE:
        {
            // Moves inside the view keep pending work.
            if(GUIHelper.wasEventInView(event, v))
                return false; //do nothing if the event is still inside the view
            
            
            //Else drag off the view, cancel all events
            mHandler.removeCallbacksAndMessages(null);

        }
      }
      
        //do not consume events
        return false;
    }

}
