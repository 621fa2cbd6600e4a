/*
 * Shows one keypad as a column of buttons, chevrons and raise/lower controls, handing every view
 * to a KeypadControlHelper that draws and drives them for the given device. setFavoriteKeypadEnum
 * must be called before setPropertiesForKeypad, because the enum is copied into the helper as the
 * first step. setPropertiesForKeypad fixes the page range, binds the views and registers the
 * column with TelnetManager for LED updates, except on the favorite keypad editing screen. It then
 * sends a query to the repeater. Incoming LED updates and the LED list are forwarded to the
 * helper.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEnum;
import com.dradalor.lutronhomeplus.R;

import java.util.Hashtable;
import java.util.Set;

public class KeypadColumn extends LinearLayout implements LEDUpdateReceiver {

	private final KeypadControlHelper mHelper;

	private Device mKeypadDevice;

	private FavoriteKeypadEnum mFavoriteKeypadEnum;

	public KeypadColumn(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_keypad_column, this);
		mHelper = new KeypadControlHelper(context);

	}

	public KeypadColumn(Context context, BuilderConstant.BuilderUiHost uiHost) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_keypad_column, this);
		mHelper = new KeypadControlHelper(context, uiHost);
	}

	/**
	 * Each call copies the settings into the helper and runs initUI again.
	 */
	public void setPropertiesForKeypad(int currentPage, int maxPages, Device device) {
		mHelper.favoriteKeypadEnumVal = mFavoriteKeypadEnum;
		mHelper.currentPageNumber = currentPage;
		mHelper.maxPageNumber = maxPages;
		mHelper.keypadType = device.getDeviceFamily();
		mKeypadDevice = device;

		// For these families, the maxPages passed in is ignored and replaced by the last
		// zero-based page index the device needs. QSG subtracts one from the caller's value, and
		// any other family keeps it unchanged.
		switch (mKeypadDevice.getDeviceFamily()) {
			case TABLETOPSEETOUCH:
			case INTERNATIONALSEETOUCH:
			case PALLADIOM:

			case LEGACY_INTERNATIONALSEETOUCH:
			case LEGACY_WALLSEETOUCH:
			case HWI_INTERNATIONALSEETOUCH:

			case ARCHITECTUAL_SLIM_BUTTON:
			case LEGACY_ARCHITECTUAL_SLIM_BUTTON:
			case DESIGNER_SLIM_BUTTON:
			case HWI_TABLETOP:
			case LARGE_BUTTON:
			case WEBONLY:

			case BANG_AND_OLUFSEN:
			case LEGACY_BANG_AND_OLUFSEN:
			case EUROPEAN:
				// Example: a device that needs 3 pages gets a maxPageNumber of 2.
				mHelper.maxPageNumber = KeypadControlHelper.numberOfPagesNeeded(mKeypadDevice) - 1;
				break;

			case QSG:
				mHelper.maxPageNumber -= 1;
				break;

			default:
				break;
		}

		initUI();

	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		mHelper.button1 = (Button) findViewById(R.id.keypad_button1);
		mHelper.button2 = (Button) findViewById(R.id.keypad_button2);
		mHelper.button3 = (Button) findViewById(R.id.keypad_button3);
		mHelper.button4 = (Button) findViewById(R.id.keypad_button4);
		mHelper.button5 = (Button) findViewById(R.id.keypad_button5);
		mHelper.button6 = (Button) findViewById(R.id.keypad_button6);
		mHelper.button7 = (Button) findViewById(R.id.keypad_button7);
		mHelper.lowerBottom = (ImageButton) findViewById(R.id.keypad_button_lower_bottom);
		mHelper.lowerTop = (ImageButton) findViewById(R.id.keypad_button_lower_top);
		mHelper.raiseBottom = (ImageButton) findViewById(R.id.keypad_button_raise_bottom);
		mHelper.raiseTop = (ImageButton) findViewById(R.id.keypad_button_raise_top);
		mHelper.raiseQsg = (ImageButton) findViewById(R.id.keypad_button_raise_qsg);
		mHelper.lowerQsg = (ImageButton) findViewById(R.id.keypad_button_lower_qsg);
		mHelper.button1Chevron = (Button) findViewById(R.id.chevron_button1);
		mHelper.button2Chevron = (Button) findViewById(R.id.chevron_button2);
		mHelper.button3Chevron = (Button) findViewById(R.id.chevron_button3);
		mHelper.button4Chevron = (Button) findViewById(R.id.chevron_button4);
		mHelper.button5Chevron = (Button) findViewById(R.id.chevron_button5);
		mHelper.button6Chevron = (Button) findViewById(R.id.chevron_button6);
		mHelper.button7Chevron = (Button) findViewById(R.id.chevron_button7);

		mHelper.initButtonViews(mKeypadDevice);

		// A null enum, as when setFavoriteKeypadEnum was never called, also registers the column.
		if (mFavoriteKeypadEnum != FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN)
			TelnetManager.getInstance().addLEDUpdateReceiver(this);

		// The query is sent after registration, so this column is already a receiver when updates
		// arrive.
		sendQueryCommand();
	}

	public void sendQueryCommand() {
		mHelper.sendQueryCommandToRepeater();
	}

	/**
	 * Only replaces the device reference; the helper keeps the settings from the last
	 * setPropertiesForKeypad call.
	 */
	public void setKeypadDevice(Device keypadDevice) {
		this.mKeypadDevice = keypadDevice;
	}

	public Device getKeypadDevice() {
		return mKeypadDevice;
	}

	@Override
	public void ledUpdateReceived(Hashtable<Integer, Integer> updatedStatusOfdevices) {
		mHelper.ledUpdateReceived(updatedStatusOfdevices);
	}

	@Override
	public int integrationID() {
		// Needs a device set through setPropertiesForKeypad or setKeypadDevice, otherwise this
		// throws NullPointerException.
		return mKeypadDevice.getIntegrationId();
	}

	@Override
	public Iterable<Integer> getLEDCollectionForDevice() {
		return mHelper.getLEDCollectionForDevice();
	}



    public void handleChevronVisibility() {
		mHelper.handleChevronVisibility();
    }

    public void setFavoriteKeypadEnum(FavoriteKeypadEnum favoriteKeypadEnum) {
        this.mFavoriteKeypadEnum = favoriteKeypadEnum;
    }

	public Set<com.dradalor.lutronhome.model.Button> getAllUsedButtons() {
		return mHelper.getUsedButtons();
	}
}
