/*
 * Static Android UI utilities shared by the app's screens, covering page-indicator dots,
 * dip-to-pixel conversion, enabling and disabling buttons, view visibility, cached SVG header
 * rendering, guarded alert dialogs, analytics calls, the navigation drawer's item list, and
 * schedule day pickers. Everything is stateless except the SVG cache, which keeps each parsed
 * asset for the life of the process. The dot helpers depend on each other: addPageNumberDots gives
 * each dot a view ID equal to its page index, and configureUIPageNumberIndicator finds dots by
 * those IDs. The day-picker dialog and daysListString both work on a schedule's seven days of the
 * week.
 */
package com.dradalor.lutronhome.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GuiRemoteAccessCreateAccount;
import com.dradalor.lutronhome.common.ScheduleHelper.DayOfWeek;
import com.dradalor.lutronhome.common.remoteaccess.AddDeviceTask;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.ScheduleEditManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.HVACSchedule;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.WeeklyTimeClockEvent;
import com.dradalor.lutronhomeplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GUIHelper {

    /**
     * Padding values are raw pixels, because View.setPadding takes pixels rather than dips.
     */
    private static final int DOT_PADDING_RIGHT = 3;
    private static final int DOT_PADDING_BOTTOM = 2;
    private static final int DOT_PADDING_TOP = 2;
    private static final int DOT_PADDING_LEFT = 3;

    /**
     * Caches parsed SVGs by asset file name so that each header asset is parsed once per process.
     * Entries are never evicted, and failed parses are not stored.
     */
    private static final HashMap<String, SVG> sSVGMap = new HashMap<String, SVG>();

    /**
     * Rebuilds the dot row from scratch, so calling it again with a new page count leaves no stale
     * dots. With zero or one page the holder stays empty.
     */
    public static void addPageNumberDots(int pages, int currentPage,
                                         LinearLayout dotHolder) {
        dotHolder.removeAllViews();
        if (pages > 1) {
            for (int i = 0; i < pages; i++) {
                ImageView dot = new ImageView(dotHolder.getContext());
                // The view ID is the page index. configureUIPageNumberIndicator locates dots by
                // exactly this ID.
                dot.setId(i);
                dot.setPadding(DOT_PADDING_LEFT, DOT_PADDING_TOP,
                        DOT_PADDING_RIGHT, DOT_PADDING_BOTTOM);
                if (i == currentPage) {
                    dot.setImageResource(R.drawable.black_dot);
                } else {
                    dot.setImageResource(R.drawable.grey_dot);
                }
                dotHolder.addView(dot);
            }
        }
    }

    /**
     * Blackens the current dot and greys only its two neighbours. This is correct only when the
     * page moved by one step from the previous state; a jump from page 0 to 3 would leave dot 0
     * black. Missing IDs at either end of the row give null and are skipped.
     */
    public static void configureUIPageNumberIndicator(int mCurrentPageNumber,
                                                      LinearLayout requiredLayout) {
        ImageView dot = (ImageView) requiredLayout.findViewById(mCurrentPageNumber);
        if (dot != null) {
            dot.setImageResource(R.drawable.black_dot);
        }
        ImageView dot1 = (ImageView) requiredLayout.findViewById(mCurrentPageNumber - 1);
        if (dot1 != null) {
            dot1.setImageResource(R.drawable.grey_dot);
        }
        ImageView dot2 = (ImageView) requiredLayout.findViewById(mCurrentPageNumber + 1);
        if (dot2 != null) {
            dot2.setImageResource(R.drawable.grey_dot);
        }
    }

    /**
     * Rounds to the nearest pixel for non-negative input, because the int cast truncates after 0.5
     * is added. For example, density 2.0 and 10.3 dips give 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public static int getPixelsForDips(float dips) {
        Resources r = GUIGlobalSettings.getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) (metrics.density * dips + 0.5f);
    }

    /**
     * Tests the event's coordinates against a rectangle in the view's own coordinates. This
     * assumes the event's X and Y are relative to v, as they are for events delivered to v.
     * Rect.contains treats the right and bottom edges as outside, so x must be in [0, width).
     */
    public static boolean wasEventInView(MotionEvent e, View v) {
        Rect viewRect = new Rect(0, 0, v.getWidth(), v.getHeight());
        if (viewRect.contains((int) e.getX(), (int) e.getY())) {
            return true;
        }
        return false;
    }

    public static void setButtonChecked(ImageButton b, boolean checked) {
        if (checked) {
            b.setImageResource(R.drawable.fav_zones_checked_s);
        } else {
            b.setImageResource(R.drawable.fav_zones_unchecked_s);
        }
    }

    /**
     * Dims each button to alpha 100 of 255 on both its text colours and its background, then
     * disables it. Null entries are skipped. enableButton reverses this by restoring alpha 255.
     */
    public static void disableButtons(Button... buttons) {
        for (Button b : buttons) {
            if (b != null) {
                ColorStateList textColors = b.getTextColors();
                if (textColors != null) {
                    b.setTextColor(textColors.withAlpha(100));
                }

                Drawable background = b.getBackground();
                if (background != null) {
                    background.setAlpha(100);
                }

                b.setEnabled(false);
                // Clears any pressed state left over from a touch in progress, so a disabled
                // button does not stay drawn as pressed.
                b.setPressed(false);
            }
        }
    }

    public static void disableButtons(ImageButton... buttons) {
        for (ImageButton b : buttons) {
            if (b != null) {
                // On an ImageButton, setAlpha(int) is the 0–255 image alpha, so 100 matches the
                // dimming used for text buttons.
                b.setAlpha(100);
                b.setEnabled(false);
                b.setPressed(false);
            }
        }
    }

    public static void enableButtons(Button... buttons) {
        for (Button b : buttons) {
            enableButton(b);
        }
    }

    public static void enableButton(Button button) {
        if (button != null) {
            ColorStateList textColors = button.getTextColors();
            if (textColors != null) {
                button.setTextColor(textColors.withAlpha(255));
            }

            Drawable background = button.getBackground();
            if (background != null) {
                background.setAlpha(255);
            }

            button.setEnabled(true);
            button.setPressed(false);
        }
    }

    public static void enableButton(ImageButton button) {
        if (button != null) {
            button.setAlpha(255);
            button.setEnabled(true);
            button.setPressed(false);
        }
    }

    /**
     * GONE removes the view from layout so its space collapses, while INVISIBLE keeps its space.
     * Null views are ignored.
     */
    public static void hideView(View viewToHide, boolean gone) {
        if (viewToHide != null) {
            if (gone) {
                viewToHide.setVisibility(View.GONE);
            } else {
                viewToHide.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void showView(View viewToShow) {
        if (viewToShow != null) {
            viewToShow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides with GONE rather than INVISIBLE, so a hidden view takes no layout space.
     */
    public static void setVisibility(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other helpers, this does no null check, so every element must be non-null.
     */
    public static void setButtonBackground(int resource, Button... buttons) {
        for (Button b : buttons) {
            b.setBackgroundResource(resource);
        }
    }

    /**
     * Loads the SVG from the cache or from assets, then defers rendering until the view has a real
     * size. On a parse or IO error the exception is logged and the image is left unchanged.
     */
    public static void setHeaderBackground(final ImageView imgView, String fileName) {
        SVG svg1;
        if (sSVGMap.containsKey(fileName)) {
            svg1 = sSVGMap.get(fileName);
        } else {
            try {
                svg1 = SVG.getFromAsset(imgView.getContext().getAssets(), fileName);
            } catch (SVGParseException | IOException e) {
                e.printStackTrace();
                DebugLog.getInstance().logException(e);
                return;
            }
            sSVGMap.put(fileName, svg1);
        }

        final SVG svg = svg1;
        // Width and height are zero before the first layout pass, so rendering is driven by a
        // global-layout callback instead of being done here.
        imgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                if (imgView.getWidth() > 0 && imgView.getHeight() > 0) {
                    Bitmap newBM = Bitmap.createBitmap(imgView.getWidth(), imgView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas bmCanvas = new Canvas(newBM);
                    // Filling the canvas white first gives transparent areas of the SVG a white
                    // background.
                    bmCanvas.drawRGB(255, 255, 255);
                    svg.renderToCanvas(bmCanvas);
                    imgView.setImageBitmap(newBM);

                    // removeOnGlobalLayoutListener exists only from API 16. On older devices the
                    // listener stays attached and re-renders on every later layout pass.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
     * for example after its activity has gone. That case is swallowed here, and null is ignored.
     */
    public static void safelyDismissDialog(DialogInterface d) {
        if (d != null) {
            try {
                d.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Ceiling division. For example, 10 items at 3 per page give 10 / 3 = 3 with a remainder, so 4
     * pages, while 9 items give exactly 3. Zero items give 0, and a non-positive itemsPerPage also
     * returns 0 rather than dividing by zero.
     */
    public static int getDesiredNumberOfPages(int totalItems, int itemsPerPage) {
        int desiredNumberOfPages = 0;

        if (itemsPerPage > 0) {
            if (totalItems % itemsPerPage == 0) {
                desiredNumberOfPages = (totalItems / itemsPerPage);
            } else {
                desiredNumberOfPages = (totalItems / itemsPerPage) + 1;
            }
        }

        return desiredNumberOfPages;
    }

    public static void makeGenericDialogWindow(Context context, String text) {
        // The empty listener still lets the OK button close the dialog, because AlertDialog
        // dismisses itself on any button click.
        makeGenericDialogWindow(context, text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public static void makeGenericDialogWindow(Context context, String text, DialogInterface.OnClickListener onClick) {
        // Skips the dialog when there is no context or when an Activity is finishing, since
        // showing a window for a departing activity fails. Non-Activity contexts always pass this
        // check.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(text);

            builder.setNeutralButton(R.string.OKButton, onClick);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void makeGenericYesNoDialogWindow(Context context, String text,
                                                    DialogInterface.OnClickListener onYesClick,
                                                    DialogInterface.OnClickListener onNoClick) {

        // Defaults to a cancelable dialog, so Back or tapping outside closes it without calling
        // either listener.
        makeGenericYesNoDialogWindow(context, text, onYesClick, onNoClick, true);
    }

    public static void makeGenericYesNoDialogWindow(Context context, String text, DialogInterface.OnClickListener onYesClick, DialogInterface.OnClickListener onNoClick, boolean cancelable) {

        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(text);

            builder.setPositiveButton(R.string.yes, onYesClick);
            builder.setNegativeButton(R.string.no, onNoClick);
            builder.setCancelable(cancelable);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * This overload never calls setCancelable, so the builder's default applies, and cancellation
     * is reported through onCancel rather than through the No listener.
     */
    public static void makeGenericYesNoDialogWindow(Context context, String text,
                                                    DialogInterface.OnClickListener onYesClick,
                                                    DialogInterface.OnClickListener onNoClick,
                                                    DialogInterface.OnCancelListener onCancel) {

        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(text);

            builder.setPositiveButton(R.string.yes, onYesClick);
            builder.setNegativeButton(R.string.no, onNoClick);
            builder.setOnCancelListener(onCancel);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void makeGenericOkCancelDialogWindow(Context context,
                                                       String text,
                                                       DialogInterface.OnClickListener onOKClick,
                                                       DialogInterface.OnClickListener onCancelClick) {
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(text);

            builder.setPositiveButton(R.string.OKButton, onOKClick);
            builder.setNegativeButton(R.string.cancel, onCancelClick);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * If the stored login can still be used, the user confirms adding this device to the named
     * account, and Yes runs AddDeviceTask. Otherwise the account-creation screen is opened
     * instead.
     */
    public static void startRemoteAccessAddFlow(final Activity c) {
        if (!RemoteAccessManager.getInstance().isNewLoginRequired()) {
            String message = String.format(c.getResources().getString(R.string.verify_add_to_account_message), RemoteAccessManager.getInstance().getUsername());
            makeGenericYesNoDialogWindow(c,
                    message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddDeviceTask addDeviceTask = new AddDeviceTask(c);
                            addDeviceTask.execute();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            Intent i = new Intent(c, GuiRemoteAccessCreateAccount.class);
            c.startActivity(i);
        }
    }

    /**
     * Analytics calls go out only for the domestic build, outside dev mode, and when the user
     * allows usage data. All three must hold, and every Flurry helper below checks this first.
     */
    private static boolean doFlurry() {
        return GUIGlobalSettings.isDomesticVersion() && !GUIGlobalSettings.isDevMode() && GUIGlobalSettings.sendUsageData();
    }

    public static void startFlurrySession(Context c) {
        if (doFlurry())
            FlurryAgent.onStartSession(c, c.getString(R.string.flurry_app_id));
    }

    public static void stopFlurrySession(Context c) {
        if (doFlurry())
            FlurryAgent.onEndSession(c);
    }

    /**
     * Only this overload also leaves a Crittercism breadcrumb. The others report to FlurryAgent
     * alone.
     */
    public static void logFlurryEvent(String message) {
        if (doFlurry()) {
            FlurryAgent.logEvent(message);
            Crittercism.leaveBreadcrumb(message);
        }
    }

    public static void logFlurryEvent(String message, Map<String, String> params) {
        if (doFlurry())
            FlurryAgent.logEvent(message, params);
    }

    public static void logFlurryEvent(String message, boolean timedEvent) {
        if (doFlurry())
            FlurryAgent.logEvent(message, timedEvent);
    }

    public static void endFlurryTimedEvent(String eventId) {
        if (doFlurry())
            FlurryAgent.endTimedEvent(eventId);
    }

    public static void logFlurryError(String errorId, String message) {
        if (doFlurry())
            FlurryAgent.onError(errorId, message, "");
    }

    /**
     * Starts from the full drawer resource list and removes entries whose categories the loaded
     * project lacks. List.remove(Object) matches by display string, so the resource array and
     * these strings must agree.
     */
    public static ArrayList<String> getDrawerStringArray(Context context) {
        ArrayList<String> out = new ArrayList<>(
                Arrays.asList(context.getResources().getStringArray(R.array.drawer_items)));

        try {
            if (Project.getInstance().isLoaded()) {
                if (Project.getInstance().getHVACs().size() == 0) {
                    out.remove(context.getString(R.string.drawer_item_temperature));
                }

                if (Project.getInstance().getRootArea().getLights().size() == 0) {
                    out.remove(context.getString(R.string.drawer_item_lights));
                }

                if (Project.getInstance().getRootArea().getShades().size() == 0) {
                    out.remove(context.getString(R.string.drawer_item_shades));
                }

                if (Project.getInstance().getRootArea().getFans().size() == 0) {
                    out.remove(context.getString(R.string.drawer_item_fans));
                }

                if (Project.getInstance().getRootArea().getMiscZones().size() == 0) {
                    out.remove(context.getString(R.string.drawer_item_misc));
                }

                // HWI and CCT systems never show the events entry, whatever the project contains.
                if (SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.HWI ||
                        SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.CCT) {
                    out.remove(context.getString(R.string.drawer_item_events));
                }
            } else {
                // With no project loaded, every project entry is dropped, and only the
                // remote-access entry may be added below.
                out = new ArrayList<>();
            }


            if (GUIGlobalSettings.isDomesticVersion()) {
                out.add(context.getString(R.string.drawer_item_remote_access));
            }
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Summarises a set of day names. The counts below are counts of list entries, so duplicate
     * names count more than once.
     */
    public static String daysListString(List<String> scheduleDays, boolean longName) {
        String out = "";

        ArrayList<DayOfWeek> days = new ArrayList<DayOfWeek>();
        for (String day : scheduleDays) {
            days.add(DayOfWeek.getDay(day));
        }

        // Seven entries read as every day. Five without Saturday or Sunday read as weekdays, and
        // exactly Saturday plus Sunday reads as weekends.
        if (days.size() == 7) {
            out = GUIGlobalSettings.getContext().getString(R.string.everyday);
        } else if (days.size() == 5 && !days.contains(DayOfWeek.SATURDAY) && !days.contains(DayOfWeek.SUNDAY)) {
            out = GUIGlobalSettings.getContext().getString(R.string.weekdays);
        } else if (days.size() == 2 && days.contains(DayOfWeek.SATURDAY) && days.contains(DayOfWeek.SUNDAY)) {
            out = GUIGlobalSettings.getContext().getString(R.string.weekends);
        } else {
            // Sorting uses DayOfWeek's declaration order, so the input ["WED", "MON"] is listed
            // Monday first, then Wednesday.
            Collections.sort(days);

            String commaSpace = GUIGlobalSettings.getContext().getString(R.string.comma_space);
            for (ScheduleHelper.DayOfWeek day : days) {
                out += day.getDisplayString(longName);
                out += commaSpace;
            }
            // Strips the separator appended after the last day. An empty list instead yields the
            // no-days message.
            if (!days.isEmpty())
                out = out.substring(0, out.length() - commaSpace.length());
            else
                out = GUIGlobalSettings.getContext().getString(R.string.no_days_in_schedule);
        }

        return out;
    }

    /**
     * Shows a multi-choice day picker whose check state starts from the schedule's selected days.
     * Each tap updates the schedule right away, and onOkay runs only when OK is pressed.
     */
    public static void makeDayRepeatPopup(final Context c, final WeeklySchedule schedule, final DialogInterface.OnClickListener onOkay) {
        // do the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setTitle(R.string.select_days);

        // The dialog shows its checks from this array and updates it as items are toggled. The No
        // branch below also writes to it directly.
        final boolean[] theDays = schedule.getSelectedDays();

        builder.setMultiChoiceItems(R.array.daysOfTheWeek, theDays, new DialogInterface.OnMultiChoiceClickListener() {

            public void onClick(final DialogInterface listDialog, final int listWhich, boolean isChecked) {
                if (isChecked) {
                    // For HVAC schedules, checking a day that another schedule already uses asks
                    // for confirmation first. Yes adds the day, and No unchecks it again. The
                    // return skips the unconditional addDay below, so the day is added only on
                    // Yes.
                    if (schedule instanceof HVACSchedule) {
                        for (HVACSchedule s : ScheduleEditManager.getInstance().getScheduleMap().values()) {
                            // The schedule being edited is skipped by number so that it is not
                            // counted as conflicting with itself.
                            if (s.getScheduleNumber() == ((HVACSchedule) schedule).getScheduleNumber())
                                continue;
                            if (s.getSelectedDays()[listWhich]) {
                                AlertDialog.Builder conflictAlert = new AlertDialog.Builder(c);
                                conflictAlert.setMessage(
                                        c.getString(R.string.schedule_day_in_use).replace("$DAY$", c.getResources().getStringArray(R.array.daysOfTheWeek)[listWhich]));

                                conflictAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        theDays[listWhich] = false;
                                        ((AlertDialog) listDialog).getListView().setItemChecked(listWhich, false);
                                    }
                                });
                                conflictAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        schedule.addDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[listWhich]);
                                    }
                                });
                                conflictAlert.create().show();
                                return;
                            }
                        }
                    }
                    // Index listWhich must follow the same order in R.array.daysOfTheWeek, theDays
                    // and DradalorConstant.DAYS_OF_THE_WEEK. Reordering any one of them maps a
                    // checkbox to the wrong day.
                    schedule.addDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[listWhich]);
                } else if (schedule instanceof WeeklyTimeClockEvent && ((WeeklyTimeClockEvent) schedule).getDays().size() == 1) {
                    GUIHelper.makeGenericDialogWindow(c, c.getString(R.string.weeklyevent_must_have_atleast_one_day));
                    ((AlertDialog) listDialog).getListView().setItemChecked(listWhich, true);
                } else {
                    // Any other uncheck, including the last day of an HVAC schedule, removes the
                    // day.
                    schedule.removeDay(DradalorConstant.DAYS_OF_THE_WEEK.values()[listWhich]);
                }
            }
        });

        builder.setPositiveButton(R.string.OKButton, onOkay);
        // Cancel does nothing more than close the dialog. Days already added or removed by earlier
        // taps stay changed.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // don't actually need to bother
            }
        });
        AlertDialog d = builder.create();

        // Whether the list can be edited depends on a system setting for HVAC schedules and on the
        // timeclock rules for all other schedules.
        boolean editable;
        if (schedule instanceof HVACSchedule)
            editable = SystemManager.getInstance().isHVACTweakableEnabled();
        else // is a timeclock schedule
            editable = TimeclockHelper.isCurrentTimeclockTweakingAllowed();

        // Disabling the list view blocks taps on the days while still showing the dialog with its
        // current selection.
        d.getListView().setEnabled(editable);
        d.show();
    }
}
