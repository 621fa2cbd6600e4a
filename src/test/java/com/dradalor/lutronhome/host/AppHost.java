package com.dradalor.lutronhome.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.dradalor.lutronhomeplus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a run under Robolectric: it starts the launcher activity that the manifest names on the
 * app's Application, as Android does, then plays the activity manager: it starts every activity the app asks
 * for, finishes and resumes them, runs the main looper and waits for the app's background tasks. Taps go
 * through the app's own views. Every class of the app comes from the app.
 */
public final class AppHost {

	/** Robolectric qualifiers of a screen that GUIGlobalSettings classifies as a tablet. */
	public static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";

	private static final List<ActivityController<? extends Activity>> sStack = new ArrayList<>();
	private static final List<Intent> sOtherIntents = new ArrayList<>();
	/** The activity in the resumed state, or null when none is (all others on the stack are stopped). */
	private static ActivityController<? extends Activity> sResumed;
	private static ThreadPoolExecutor sExecutor;

	private AppHost() {
	}

	/** Starts the app from its launcher activity and runs it until it waits for the user. */
	public static Activity start() {
		sStack.clear();
		sOtherIntents.clear();
		sResumed = null;
		// The app's AsyncTasks run on the framework's own executors, serial ones included, as on a
		// device; the host only watches the shared pool to know when they are done.
		sExecutor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Application app = RuntimeEnvironment.getApplication();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return current();
	}

	/** The activity on top of the stack. */
	public static Activity current() {
		return sStack.isEmpty() ? null : sStack.get(sStack.size() - 1).get();
	}

	/** Intents the app sent to other apps (mail, browser, dialler), oldest first. */
	public static List<Intent> otherIntents() {
		return sOtherIntents;
	}

	/** Runs the app until nothing is left to do at once. */
	public static void settle() {
		waitFor(() -> false, 1500);
	}

	/**
	 * Runs the app (main looper, background tasks, activity starts and finishes) until the condition holds or
	 * the app has been quiet for a while; waits at most timeoutMs of real time. Returns the condition.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		int quiet = 0;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (System.currentTimeMillis() < deadline) {
			looper.idle();
			boolean changed = followActivities();
			if (condition.getAsBoolean()) {
				return true;
			}
			Duration next = looper.getNextScheduledTaskTime().minusMillis(android.os.SystemClock.uptimeMillis());
			if (!looper.isIdle() || (looper.getNextScheduledTaskTime().toMillis() > 0 && next.toMillis() <= 2000)) {
				looper.idleFor(next.isNegative() ? Duration.ZERO : next);
				changed = true;
			}
			boolean busy = sExecutor != null && (sExecutor.getActiveCount() > 0 || !sExecutor.getQueue().isEmpty());
			quiet = changed || busy ? 0 : quiet + 1;
			if (quiet >= 10 && timeoutMs <= 1500) {
				return condition.getAsBoolean();
			}
			try {
				Thread.sleep(changed ? 1 : 20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	private static boolean followActivities() {
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				launch(next);
			} else {
				sOtherIntents.add(next);
			}
			changed = true;
		}
		// Android drops a finished activity wherever it sits in the task.
		for (int i = sStack.size() - 1; i >= 0; i--) {
			if (sStack.get(i).get().isFinishing()) {
				drop(sStack.remove(i));
				changed = true;
			}
		}
		if (sResumed == null && !sStack.isEmpty()) {
			sResumed = sStack.get(sStack.size() - 1).restart().start().resume().visible();
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private static void launch(Intent intent) {
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			finishFrom(0);
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = sStack.size() - 1; i >= 0; i--) {
				if (sStack.get(i).get().getClass() == type) {
					finishFrom(i);
					break;
				}
			}
		}
		stopResumed();
		ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).create();
		// An activity that finishes in onCreate is destroyed at once, without being started or resumed.
		if (started.get().isFinishing()) {
			started.destroy();
			return;
		}
		sStack.add(started);
		sResumed = started.start().postCreate(null).resume().visible();
	}

	private static void finishFrom(int index) {
		while (sStack.size() > index) {
			drop(sStack.remove(sStack.size() - 1));
		}
	}

	/** Destroys an activity taken off the stack; only the resumed one is paused and stopped first. */
	private static void drop(ActivityController<? extends Activity> c) {
		if (c == sResumed) {
			stopResumed();
		}
		c.destroy();
	}

	/** Pauses and stops the resumed activity, if there is one. */
	private static void stopResumed() {
		if (sResumed != null) {
			sResumed.pause().stop();
			sResumed = null;
		}
	}

	/**
	 * The user leaves the app and comes back to it: the top activity is stopped and its state saved, as
	 * Android does, then started and resumed again. Returns that saved state.
	 */
	public static Bundle leaveAndReturn() {
		ActivityController<? extends Activity> top = sResumed;
		stopResumed();
		Bundle saved = new Bundle();
		top.saveInstanceState(saved);
		settle();
		return saved;
	}

	/** Presses Back on the top activity. */
	public static void back() {
		current().onBackPressed();
		settle();
	}

	/** The dialog on top, or null when none shows. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps the dialog button (DialogInterface.BUTTON_POSITIVE etc.) of the dialog on top. */
	public static void tapDialogButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		settle();
	}

	/** Taps a view. */
	public static void tap(View view) {
		view.performClick();
		settle();
	}

	/** Taps the options-menu item with this id on the top activity; it must be shown and enabled. */
	public static void tapMenuItem(int id) {
		android.view.Menu menu = shadowOf(current()).getOptionsMenu();
		android.view.MenuItem item = menu.findItem(id);
		if (!item.isVisible() || !item.isEnabled()) {
			throw new AssertionError(item.getTitle() + " is not shown");
		}
		menu.performIdentifierAction(id, 0);
		settle();
	}

	/** Taps the view with this id on the top activity. */
	public static void tap(int id) {
		tap(current().findViewById(id));
	}

	/** Taps the first visible view of the top activity, or of the dialog on top, that shows this text. */
	public static void tapText(String text) {
		View v = findText(root(), text);
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\" in:\n" + visibleText());
		}
		while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
			settle();
		} else {
			tap(v);
		}
	}

	/** The room menu's six tiles: (button, label) ids in page order. */
	public static final int[][] ROOM_TILES = {{R.id.areamenu_top_left_button, R.id.areamenu_top_left_text},
			{R.id.areamenu_top_right_button, R.id.areamenu_top_right_text},
			{R.id.areamenu_mid_left_button, R.id.areamenu_mid_left_text},
			{R.id.areamenu_mid_right_button, R.id.areamenu_mid_right_text},
			{R.id.areamenu_bottom_left_button, R.id.areamenu_bottom_left_text},
			{R.id.areamenu_bottom_right_button, R.id.areamenu_bottom_right_text}};

	/** Taps the button of the room menu's shown tile with this label. */
	public static void tapTile(String label) {
		for (int[] t : ROOM_TILES) {
			TextView text = (TextView) current().findViewById(t[1]);
			if (text.getVisibility() == View.VISIBLE && label.contentEquals(text.getText())) {
				tap(t[0]);
				return;
			}
		}
		throw new AssertionError("no tile " + label + " in\n" + visibleText());
	}

	/** Long-presses the list row that shows this text (context menus). */
	public static void longPressText(String text) {
		rowOf(root(), text).performLongClick();
		settle();
	}

	/** The list row under this view that shows this text. */
	public static View rowOf(View root, String text) {
		View v = findText(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in:\n" + visibleText());
		}
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the list item at this position of an adapter view. */
	public static void tapItem(AdapterView<?> list, int position) {
		Adapter adapter = list.getAdapter();
		View row = adapter.getView(position, null, list);
		list.performItemClick(row, position, adapter.getItemId(position));
		settle();
	}

	/** Taps the item of an adapter view that equals this one (a drawer's label, say). */
	public static void tapItem(AdapterView<?> list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				tapItem(list, i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Ticks the three boxes of the EULA dialog and taps Accept All, as a user would. */
	public static void acceptEula(int... checkBoxIds) {
		Dialog d = dialog();
		for (int id : checkBoxIds) {
			CompoundButton box = (CompoundButton) d.findViewById(id);
			if (!box.isChecked()) {
				box.performClick();
			}
		}
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	private static View root() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/** The first shown text view, at or below v, that shows this text; null when none does. */
	public static TextView findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of this class at or below v; null when there is none. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Selects the top activity's action-bar tab with this title, as a tap on it does. */
	public static void selectTab(String title) {
		android.app.ActionBar bar = current().getActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			if (title.contentEquals(bar.getTabAt(i).getText())) {
				bar.getTabAt(i).select();
				settle();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** A swipe from right to left across a pager, to its next page. */
	public static void swipeLeft(View pager) {
		swipeLeft(pager, pager.getHeight() / 2f);
	}

	/** A swipe from right to left across a view at this height in it. */
	public static void swipeLeft(View pager, float y) {
		float x = pager.getWidth() * 0.9f;
		long down = android.os.SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			idle(10);
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
					android.view.MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.1f, y, 0));
		}
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
				android.view.MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
		render();
	}

	/** Draws frames for half a second, so that scrolling widgets run their animations. */
	public static void render() {
		View decor = current().getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			idle(16);
			decor.draw(canvas);
		}
		settle();
	}

	/** Lets this much time pass on the main thread, running what falls due. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The text a user sees: the top activity's title and views, then the dialog on top, one line each. */
	public static String visibleText() {
		StringBuilder out = new StringBuilder();
		Activity a = current();
		if (a != null) {
			if (a.getActionBar() != null && a.getActionBar().getTitle() != null) {
				out.append("[title] ").append(a.getActionBar().getTitle()).append('\n');
			}
			collectText(a.getWindow().getDecorView(), out);
		}
		Dialog d = dialog();
		if (d != null) {
			out.append("[dialog]\n");
			collectText(d.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collectText(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectText(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the top activity, with the dialog on top of it, into target/NAME.png (needs native graphics). */
	public static File screenshot(String name) throws IOException {
		View decor = current().getWindow().getDecorView();
		int w = Math.max(1, decor.getWidth());
		int h = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawColor(0x80000000);
			canvas.save();
			canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
