/*
 * Builds and drives an on-screen keypad. The caller first assigns the public slot, raise/lower and
 * chevron views, keypadType and the page fields, then calls initButtonViews. That call hides every
 * slot, runs the layout for the keypad family, and finally shows the edit chevrons. Each layout
 * maps a button's component ID, and for paged families the current column, onto one of seven text
 * slots or a raise/lower image; each shown slot gets a ButtonInfo tag and a gesture listener that
 * turns taps, double taps and long presses into calls on the keypad control strategy. LED
 * component IDs are mapped to slot views, so state tables passed to ledUpdateReceived repaint them
 * through a Handler. Several paged layouts read static column flags that getNumberOfColumns
 * refreshes through numberOfPagesNeeded, so that must have run for the same device first; static
 * helpers also build text commands and filter device groups.
 */
package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.activity.GUILevelEditor;
import com.dradalor.lutronhome.activity.GUILevelEditorEXTREME;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronhome.fragments.leveleditor.LevelEditorFragment;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.ButtonsList;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.HWI.HWIDevice;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.tablet.GUILevelEditorTablet;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEnum;
import com.dradalor.lutronhomeplus.R;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class KeypadControlHelper {
    /**
     * The caller's context: it supplies resources, shared preferences and gesture detectors, and
     * it hosts dialogs. openKeypadButtonEditor casts it to Activity, so that path needs an
     * Activity.
     */
    private final Context mContext;
    /**
     * Resources of mContext, read once here and used for the pico labels.
     */
    private final Resources mRes;
    /**
     * Set from the context when the context implements BuilderUiHost, or from the two-argument
     * constructor; otherwise it stays null. openKeypadButtonEditor hands it to BuilderManager, and
     * on tablets outside HWI systems it takes the fragment container ID from it.
     */
    private BuilderConstant.BuilderUiHost mBuilderUIHost;
    /**
     * The device last passed to initButtonViews. The integration-button layout, the chevron check
     * and the LED query read it, so those need initButtonViews to have run first.
     */
    private Device mDevice;
    /**
     * Maps an LED component ID to the slot view that shows the button owning that LED. It is
     * replaced by a new empty map on every layout pass, so only LEDs of buttons on the current
     * page are tracked. A later button with the same LED ID overwrites the earlier entry.
     */
    private DradalorSparseArray<android.widget.Button> mButtonToLEDMap;
    /**
     * Milliseconds that ActionDownOnButtonTask waits after a tap lifts before it may send the
     * release.
     */
    private static final int gestureDelayTime = 500;

    /**
     * Model-name fragments. The layout methods test them with contains, so the order of the tests
     * decides which branch handles a model name that holds several of them.
     */
    private static final String THREE_BUTTON_STRING = "3B";
    private static final String FOUR_SCENE_STRING = "4S";
    private static final String FOUR_SCENE_NO_IR_STRING = "4S-";
    private static final String FIVE_BUTTON_ARCH_RL_STRING = "5S-M";
    private static final String FIVE_BUTTON_STRING = "5B";
    private static final String FIVE_BUTTON_DASH_STRING = "5B-";
    private static final String RAISE_LOWER_STRING = "RL";
    private static final String FAVORITE_SCENE_STRING = "FS";
    private static final String FIFTEEN_STRING = "15";
    private static final String HWI_INTERNATIONAL_2B_SEETOUCH_STRING = "HWIS-2B";
    private static final String HWI_INTERNATIONAL_3B_SEETOUCH_STRING = "HWIS-3B";
    private static final String HWI_INTERNATIONAL_4B_SEETOUCH_STRING = "HWIS-4B";
    private static final String HWI_INTERNATIONAL_5B_SEETOUCH_STRING = "HWIS-5B";
    private static final String HWI_INTERNATIONAL_6B_SEETOUCH_STRING = "HWIS-6B";
    private static final String HWI_INTERNATIONAL_7B_SEETOUCH_STRING = "HWIS-7B";
    private static final String HWI_INTERNATIONAL_8B_SEETOUCH_STRING = "HWIS-8B";
    private final static String FIVE_STRING = "5";
    private final static String SIX_STRING = "6";
    private final static String SEVEN_STRING = "7";
    private final static String EIGHT_STRING = "8";

    private final static String ONE_BUTTON_STRING = "1B";
    private final static String TWO_BUTTON_STRING = "2B";
    private final static String FOUR_BUTTON_STRING = "4B";
    private final static String TWO_STRING = "2";
    private final static String FOUR_STRING = "4";
    private final static String LARGE_TWO_BUTTON_KEYPAD_STRING = "HWI-2B";
    private final static String LARGE_BUTTON_SIX_KEYPAD_STRING = "LB6";

    // Architectural and designer slim button keypads
    private final static String ARCHITECTURAL_5SLIMBUTTON_KEYPAD_STRING = "HWI-KP5";
    /**
     * getNumberOfColumns compares the model with these two slim-button names using equals, so only
     * exactly these names get two columns. The slim layout tests the five-button name with
     * contains.
     */
    private final static String ARCHITECTURAL_10SLIMBUTTON_KEYPAD_STRING = "HWI-KP10";
    private final static String DESIGNER_5SLIMBUTTON_RAISELOWER_STRING = "5RL";
    private final static String DESIGNER_10SLIMBUTTON_RAISELOWER_STRING = "10RL";

    // Table top keypads
    private final static String TT_FIVE_BUTTON_KEYPAD_STRING = "HRT-5";
    /**
     * The table-top layout drops IDs per model. HRT-5 loses IDs 6–10; HRT-6 loses IDs 2, 4, 7, 9,
     * 23 and 24; only HRT-15 shows IDs 11–15; KP-A and KP-C models lose the 16/17 raise/lower pair
     * and get two columns.
     */
    private final static String TT_SIX_BUTTON_KEYPAD_STRING = "HRT-6";
    private final static String TT_FIFTEEN_BUTTON_KEYPAD_STRING = "HRT-15";
    private final static String TT_NO_RL_A_STRING = "KP-A";
    private final static String TT_NO_RL_C_STRING = "KP-C";

    // Web only
    private static final String WEB_ONLY_TWO_COLUMN_STRING = "WebOnly - 2 Column";
    /**
     * getNumberOfColumns compares these web-only names with equals, while the web-only layout
     * tests the one-column name with contains. A model matching neither name gets three columns.
     */
    private final static String WEB_ONLY_ONE_COLUMN_STRING = "WebOnly - 1 Column";

    /**
     * A WEBONLY model equal to this string is laid out by the architectural slim-button method
     * instead of the web-only one. getNumberOfColumns still handles it under WEBONLY, which gives
     * it three columns.
     */
    private final static String PHANTOM_KEYPAD = "Phantom";

    /**
     * Receives every press, release, hold and double-tap event, plus the LED status queries. It is
     * fetched once from StrategyStore in the constructor.
     */
    private final KeypadControlStrategy mStrategy;

    /**
     * The column currently shown, counted from 0. Paged layouts configure only the buttons whose
     * computed column equals it, and the integration layout uses it to pick a block of seven
     * buttons. The caller sets it before initButtonViews.
     */
    public int currentPageNumber;

    /**
     * Read only by the QSG layout, which puts IDs 70, 71, 76, 77 and 83 on the page equal to this
     * number.
     */
    public int maxPageNumber;

    /**
     * Flags, each 0 or 1, telling whether the last numberOfPagesNeeded call found buttons for each
     * column group. They are static, so every helper instance sees the result of the most recent
     * call for any device. The paged layouts read them instead of counting again.
     */
    private static int page2HasButtons = 0;
    private static int page1HasButtons = 0;
    private static int page0HasButtons = 0;

    /**
     * A model containing this fragment gets the black strip for ID 5 in the colour layout. The
     * European layout uses the same test to drop ID 5.
     */
    private static final String INFRARED_COMPONENT_STRING = "IR";

    /**
     * Image buttons shown in place of a text slot when a button is a raise or lower control. The
     * Top pair replaces button3, the Bottom pair replaces button7 (button4 on PALLADIOM), and the
     * Qsg pair replaces button4 on QSG. All six must be set before initButtonViews, because
     * hideAllButtons touches each of them.
     */
    public ImageButton raiseBottom;
    public ImageButton raiseTop;
    public ImageButton lowerBottom;
    public ImageButton lowerTop;
    public ImageButton raiseQsg;
    public ImageButton lowerQsg;
    /**
     * HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN disables every slot and every raise/lower
     * control. HOME_GLANCE_FAVORITE_KEYPAD switches the lit LED drawable to the favourite variant.
     */
    public FavoriteKeypadEnum favoriteKeypadEnumVal;
    /**
     * Chooses the layout in configureUIForDevice and whether the PALLADIOM drawables are used. It
     * must be set and non-null before initButtonViews, because a switch on a null enum throws
     * NullPointerException.
     */
    public DeviceFamily keypadType;

    /**
     * Carries LED state tables from ledUpdateReceived to LEDHandler.handleMsg, which repaints the
     * views.
     */
    private final Handler ledMessageHandler = new LEDHandler(this);

    /**
     * The seven text slots, all of which must be set before initButtonViews. A slot becomes
     * visible only when a layout assigns a button to it, and its tag then holds that button's
     * ButtonInfo.
     */
    public android.widget.Button button1;
    public android.widget.Button button2;
    public android.widget.Button button3;
    public android.widget.Button button4;
    public android.widget.Button button5;
    public android.widget.Button button6;
    public android.widget.Button button7;

    /**
     * The model buttons that had a press sent by a confirmed single tap or a long press, or a
     * release sent after a tap. The set is kept across layout passes and returned by
     * getUsedButtons.
     */
    private final Set<Button> mUsedButtonSet = new HashSet<>();

    /**
     * Optional edit chevrons, matched to the slots by position; handleChevronVisibility skips null
     * entries.
     */
    public android.widget.Button button1Chevron;
    public android.widget.Button button2Chevron;
    public android.widget.Button button3Chevron;
    public android.widget.Button button4Chevron;
    public android.widget.Button button5Chevron;
    public android.widget.Button button6Chevron;
    public android.widget.Button button7Chevron;

    /**
     * Loads the keypad strategy and tries to use the context as the builder host. If the context
     * is not a host, the ClassCastException is printed and mBuilderUIHost stays null.
     */
    public KeypadControlHelper(Context con) {
        super();
        mContext = con;
        mRes = mContext.getResources();
        mStrategy = (KeypadControlStrategy) StrategyStore
                .getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL);
        try {
            mBuilderUIHost = (BuilderConstant.BuilderUiHost) con;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the one-argument constructor first, then sets the host explicitly, replacing whatever
     * the cast produced.
     */
    public KeypadControlHelper(Context con, BuilderConstant.BuilderUiHost uiHost) {
        this(con);
        mBuilderUIHost = uiHost;
    }

    /**
     * Binds the keypad button views to the buttons of the given device.
     */
    public void initButtonViews(Device device) {
        // Stored before the layout runs, because configureUIForIntegrationButtons and
        // handleChevronVisibility read mDevice rather than the argument.
        mDevice = device;
        configureUIForDevice(device);
        // Redraws the chevrons once more, after the layout has set slot visibility and tags.
        handleChevronVisibility();
    }

    /**
     * Resets every slot to a hidden, LED-off state, so a layout only has to show what it uses;
     * without this, buttons from the previous page or device would stay visible. PALLADIOM uses
     * its own drawables and hides button5–button7 with GONE, because its layouts only fill
     * button1–button4.
     */
    private void hideAllButtons() {
        if (keypadType == DeviceFamily.PALLADIOM) {

            hideAndInitPalladiomButton(button1);
            hideAndInitPalladiomButton(button2);
            hideAndInitPalladiomButton(button3);
            hideAndInitPalladiomButton(button4);
            // The shared bottom raise/lower images get the PALLADIOM drawables here. The other
            // branch leaves their images unchanged.
            this.raiseBottom.setImageResource(R.drawable.palladiom_button_raise_selector);
            this.lowerBottom.setImageResource(R.drawable.palladiom_button_lower_selector);
            hideButton(this.raiseTop);
            hideButton(this.raiseBottom);
            hideButton(this.lowerTop);
            hideButton(this.lowerBottom);
            hideButton(this.raiseQsg);
            hideButton(this.lowerQsg);
            hideButton(button5);
            hideButton(button6);
            hideButton(button7);
        } else {
            hideAndInitButton(button1);
            hideAndInitButton(button2);
            hideAndInitButton(button3);
            hideAndInitButton(button4);
            hideAndInitButton(button5);
            hideAndInitButton(button6);
            hideAndInitButton(button7);

            hideButton(this.raiseTop);
            hideButton(this.raiseBottom);
            hideButton(this.lowerTop);
            hideButton(this.lowerBottom);
            hideButton(this.raiseQsg);
            hideButton(this.lowerQsg);
        }
    }

    /**
     * GONE removes the view from the layout, unlike the INVISIBLE used for ordinary text slots.
     */
    private static void hideButton(View button) {
        button.setVisibility(View.GONE);
    }

    /**
     * Prepares one PALLADIOM slot: it gets the off drawable and multi-line text, it is disabled on
     * the favourite editing screen, and on tablets it gets a taller fixed size than other
     * families.
     */
    private void hideAndInitPalladiomButton(android.widget.Button b) {
        b.setBackgroundResource(R.drawable.palladiom_button_off_selector);
        b.setSingleLine(false);

        if (favoriteKeypadEnumVal == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN) {
            b.setEnabled(false);
        }

        if (GUIGlobalSettings.isTablet()) {
            // On tablets the slot is 74 by 185 dips here, against 42 by 185 for other keypads.
            b.getLayoutParams().height = (GUIHelper.getPixelsForDips(74));
            b.getLayoutParams().width = (GUIHelper.getPixelsForDips(185));
        }

        // GONE, so unused PALLADIOM slots take up no room.
        b.setVisibility(View.GONE);
    }

    /**
     * Prepares one ordinary slot: it gets the LED-off drawable, is disabled on the favourite
     * editing screen, and gets a fixed size on tablets.
     */
    private void hideAndInitButton(android.widget.Button b) {
        b.setBackgroundResource(R.drawable.keypad_button_led_off_selector);


        if (favoriteKeypadEnumVal == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN) {
            b.setEnabled(false);
        }

        if (GUIGlobalSettings.isTablet()) {
            b.getLayoutParams().height = (GUIHelper.getPixelsForDips(42));
            b.getLayoutParams().width = (GUIHelper.getPixelsForDips(185));
        }

        // INVISIBLE keeps the slot's space, so the buttons that are shown stay at fixed positions
        // in the column.
        b.setVisibility(View.INVISIBLE);
    }

    private void showButton(android.widget.Button button) {
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the columns a device needs from the component IDs its buttons use, and stores
     * per-group flags in the static counters for the paged layouts to read. The counters are
     * zeroed first, so each call starts fresh and overwrites the previous device's result. With an
     * empty button list, the first four branches return 1 and the last returns 0.
     */
    public static int numberOfPagesNeeded(Device d) {
        //need to initialize static counters in these methods
        page0HasButtons = 0;
        page1HasButtons = 0;
        page2HasButtons = 0;

        // International type: the second group always counts. The first group counts once any
        // button uses IDs 1–5, 16 or 17, so the result is 1 or 2.
        if (d.getDeviceType() == DradalorConstant.DeviceTypes.INTERNATIONAL_SEETOUCH_KEYPAD) {
            page1HasButtons = 1;
            for (Button b : d.getButtons()) {
                int compID = b.getComponentID();
                if ((compID >= 1 && compID <= 5) || (compID >= 16 && compID <= 17)) {
                    page0HasButtons = 1;
                    break;
                }
            }
        } else if (d.getDeviceType() == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_INT) {
            // Same shape for HWI_SEETOUCH_KEYPAD_INT, but keyed on IDs 6–10.
            page1HasButtons = 1;
            for (Button b : d.getButtons()) {
                int compID = b.getComponentID();
                if ((compID >= 6 && compID <= 10)) {
                    page0HasButtons = 1;
                    break;
                }
            }
        } else if (d.getDeviceType() == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD ||
                d.getDeviceType() == DradalorConstant.DeviceTypes.HWI_SEETOUCH_KEYPAD_IR) {
            // HWI types: the last group always counts, the middle group counts if any ID is 8–10,
            // and the first counts if any ID is 11–15. IDs 6 and 7 alone do not add a column.
            // Example: IDs 1–7 plus 11 give 1 + 0 + 1 = 2.
            page2HasButtons = 1;
            for (Button b : d.getButtons()) {
                int compID = b.getComponentID();
                if (page1HasButtons == 0 && (compID > 7 && compID <= 10)) {
                    page1HasButtons = 1;
                }

                if (page0HasButtons == 0 && (compID > 10 && compID <= 15)) {
                    page0HasButtons = 1;
                }
            }
        } else if (d.getDeviceType() == DradalorConstant.DeviceTypes.PALLADIOM_KEYPAD) {
            // PALLADIOM type: IDs 1–4 and 16–17 always make one group, and a second group counts
            // once any ID is 5–8, 18 or 19.
            page1HasButtons = 1;
            for (Button b : d.getButtons()) {
                int compID = b.getComponentID();
                if ((compID >= 5 && compID <= 8) || (compID == 18) || (compID == 19)) {
                    page0HasButtons = 1;
                    break;
                }
            }
        } else { // QSG & all other keypads
            // All other types use three groups: IDs 11–15, 24 and 25; IDs 6–10, 17, 22 and 23; IDs
            // 1–5, 16, 20 and 21. Each group counts at most once, and since the ID sets don't
            // overlap, continue only skips tests that could not match. Example: IDs 1–10 plus 23
            // give 0 + 1 + 1 = 2.
            for (Button b : d.getButtons()) {
                int compID = b.getComponentID();
                if (page0HasButtons == 0 && ((compID > 10 && compID <= 15) || compID == 24 || compID == 25)) {
                    page0HasButtons = 1;
                    continue;
                }

                if (page1HasButtons == 0 && ((compID > 5 && compID <= 10) || compID == 17 || compID == 22 || compID == 23)) {
                    page1HasButtons = 1;
                    continue;
                }

                if (page2HasButtons == 0 && ((compID > 0 && compID <= 5) || compID == 16 || compID == 20 || compID == 21)) {
                    page2HasButtons = 1;
                }
            }
        }

        // The result ranges from 0 to 3.
        return page2HasButtons + page1HasButtons + page0HasButtons;
    }

    /**
     * Hides every slot, starts a new LED map, runs the layout for keypadType against
     * currentPageNumber, then redraws the chevrons. If keypadType matches no case, every slot
     * stays hidden.
     */
    private void configureUIForDevice(Device device) {

        hideAllButtons();
        // Recreated before the layout runs, so LED updates only reach views of buttons on the
        // current page.
        mButtonToLEDMap = new DradalorSparseArray<>();

        switch (keypadType) {

            case PICOCONTROL: {
                configureUIForPico(device);
                break;
            }
            case QSG: {
                configureUIForQSG(device);
                break;
            }
            case PALLADIOM: {
                configureUIForPalladiomKeypad(device);
                break;

            }
            case TABLETOPSEETOUCH: {
                configureUIForTableTopKeypad(device);
                break;
            }
            case WALLSEETOUCH: {
                configureUIForWallMountedKeypad(device);
                break;
            }
            case LEGACY_WALLSEETOUCH: {
                configureUIForLegacyWallMountedKeypad(device);
                break;
            }
            case INTERNATIONALSEETOUCH: {
                configureUIForInternationalSeeTouchKeypad(device);
                break;
            }
            case LEGACY_INTERNATIONALSEETOUCH: {
                configureUIForLegacyInternationalSeeTouchKeypad(device);
                break;
            }
            case INTEGRATIONBUTTONS: {
                configureUIForIntegrationButtons(device);
                break;
            }
            case HWI_SEETOUCH: {
                configureUIForHWISeeTouchKeypad(device);
                break;
            }
            case HWI_INTERNATIONALSEETOUCH: {
                configureUIForHWIInternationalSeeTouchKeypad(device);
                break;
            }
            case ARCHITECTUAL_SLIM_BUTTON: {
                configureUIForArchitecturalSlimButtonKeypad(device);
                break;
            }
            case LEGACY_ARCHITECTUAL_SLIM_BUTTON: {
                configureUIForLegacyArchitecturalSlimButtonKeypad(device);
                break;
            }
            case DESIGNER_SLIM_BUTTON: {
                configureUIForDesignerSlimButtonKeypad(device);
                break;
            }
            case HWI_TABLETOP: {
                configureUIForHwiTableTopKeypad(device);
                break;
            }
            case SIGNATURE_SERIES: {
                configureUIForSignatureSeriesKeypad(device);
                break;
            }
            case ARCHITRAVE:
            case LEGACY_ARCHITRAVE: {
                configureUIForArchitraveKeypad(device);
                break;
            }
            case LARGE_BUTTON: {
                configureUIForLargeButtonKeypad(device);
                break;
            }
            case WEBONLY: {
                // Cast to HWIDevice, so WEBONLY devices must be HWIDevice instances. A model equal
                // to PHANTOM_KEYPAD uses the architectural slim layout.
                if (((HWIDevice) device).getModel().equals(PHANTOM_KEYPAD)) {
                    configureUIForArchitecturalSlimButtonKeypad(device);
                } else {
                    configureUIForWebOnlyKeypad(device);
                }
                break;
            }
            case BANG_AND_OLUFSEN: {
                configureUIForBangAndOlufsenKeypad(device);
                break;
            }
            case LEGACY_BANG_AND_OLUFSEN: {
                configureUIForLegacyBangAndOlufsenKeypad(device);
                break;
            }
            case EUROPEAN: {
                configureUIForEuropeanKeypad(device);
                break;
            }
            case HOMEOWNER: {
                configureUIForHomeownerKeypad(device);
                break;
            }
        }
        handleChevronVisibility();
    }

    /**
     * Maps fixed QSG component IDs straight to pages without the static flags. Page 0 gets 38–41
     * and 47, page 1 gets 44–46, 52 and 53, page 2 gets 50, 51 and 56–58, and the page numbered
     * maxPageNumber gets 70, 71, 76, 77 and 83. Raise/lower IDs replace button4 with the Qsg
     * images. If maxPageNumber is 0, 1 or 2, the last-page IDs share that page, and whichever
     * configureButton call runs later on a slot sets its text, tag and listener.
     */
    private void configureUIForQSG(Device device) {

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 38:
                    if (currentPageNumber == 0)
                        configureButton(device, b, button1);
                    break;
                case 51:
                    if (currentPageNumber == 2)
                        configureButton(device, b, button2);
                    break;
                case 47:
                    if (currentPageNumber == 0)
                        configureRaiseLowerButton(device, b, this.button4, this.raiseQsg);
                    break;
                case 52:
                    if (currentPageNumber == 1)
                        configureRaiseLowerButton(device, b, this.button4, this.lowerQsg);
                    break;
                case 45:
                    if (currentPageNumber == 1)
                        configureButton(device, b, button2);
                    break;
                case 70:
                    if (currentPageNumber == maxPageNumber)
                        configureButton(device, b, button1);
                    break;
                case 53:
                    if (currentPageNumber == 1)
                        configureRaiseLowerButton(device, b, this.button4, this.raiseQsg);
                    break;
                case 41:
                    if (currentPageNumber == 0)
                        configureRaiseLowerButton(device, b, this.button4, this.lowerQsg);
                    break;
                case 40:
                    if (currentPageNumber == 0)
                        configureButton(device, b, button3);
                    break;
                case 71:
                    if (currentPageNumber == maxPageNumber)
                        configureButton(device, b, button2);
                    break;
                case 50:
                    if (currentPageNumber == 2)
                        configureButton(device, b, button1);
                    break;
                case 56:
                    if (currentPageNumber == 2)
                        configureButton(device, b, button3);
                    break;
                case 76:
                    if (currentPageNumber == maxPageNumber)
                        configureButton(device, b, button3);
                    break;
                case 77:
                    if (currentPageNumber == maxPageNumber)
                        configureButton(device, b, button4);
                    break;
                case 46:
                    if (currentPageNumber == 1)
                        configureButton(device, b, button3);
                    break;
                case 39:
                    if (currentPageNumber == 0)
                        configureButton(device, b, button2);
                    break;
                case 57:
                    if (currentPageNumber == 2)
                        configureRaiseLowerButton(device, b, this.button4, this.lowerQsg);
                    break;
                case 83:
                    if (currentPageNumber == maxPageNumber)
                        configureButton(device, b, button5);
                    break;
                case 44:
                    if (currentPageNumber == 1)
                        configureButton(device, b, button1);
                    break;
                case 58:
                    if (currentPageNumber == 2)
                        configureRaiseLowerButton(device, b, this.button4, this.raiseQsg);
                    break;
            }
        }
    }

    /**
     * Empty and both picos share the combined labels. Button numbers other than 2 to 4, or an
     * unknown type, give an empty label.
     */
    private String getPicoButtonText(int picoType, int buttonNum) {

        // Fixed labels for the three-button pico layout. ID 2 gets the On, Open or combined label,
        // ID 3 the preset label, and ID 4 the Off, Close or combined label, chosen by what the
        // pico controls.
        if (picoType == DradalorConstant.LIGHT_PICO) {
            if (buttonNum == 2)
                return mRes.getString(R.string.on);
            else if (buttonNum == 3)
                return mRes.getString(R.string.preset);
            else if (buttonNum == 4)
                return mRes.getString(R.string.off);
        } else if (picoType == DradalorConstant.SHADE_PICO) {
            if (buttonNum == 2)
                return mRes.getString(R.string.open);
            else if (buttonNum == 3)
                return mRes.getString(R.string.preset);
            else if (buttonNum == 4)
                return mRes.getString(R.string.close);
        } else if (picoType == DradalorConstant.BOTH_PICO ||
                picoType == DradalorConstant.EMPTY_PICO) {
            if (buttonNum == 2)
                return mRes.getString(R.string.on_open);
            else if (buttonNum == 3)
                return mRes.getString(R.string.preset);
            else if (buttonNum == 4)
                return mRes.getString(R.string.off_close);
        }
        return "";
    }

    /**
     * A non-empty engraving wins. Otherwise lights give On/Off, shades give Open/Close, and a
     * pico controlling both joins them with "/". A null level result adds nothing.
     */
    private String get4BPicoButtonText(int picoType, Button button) {
        // Used for the four-button pico IDs 8–11. Example: for a BOTH pico with no engraving, a
        // light query returning true gives the On label, and a shade query returning false then
        // appends the Close label joined with "/".
        String autoEngraving = "";

        if (!TextUtils.isEmpty(button.getEngraving())) {
            autoEngraving = button.getEngraving();
        } else {
            if (picoType == DradalorConstant.LIGHT_PICO || picoType == DradalorConstant.BOTH_PICO) {
                // The true argument asks about lights and the false call below asks about shades.
                // A null answer leaves that half out, so a pico whose two queries both return null
                // gets an empty label.
                Boolean hasSomeLevel = LevelEditingManager.getInstance().hasSomeLevel(button, true);
                if (hasSomeLevel != null) {
                    autoEngraving = hasSomeLevel ? mRes.getString(R.string.on) : mRes.getString(R.string.off);
                }
            }

            if (picoType == DradalorConstant.SHADE_PICO || picoType == DradalorConstant.BOTH_PICO) {
                Boolean hasSomeLevel = LevelEditingManager.getInstance().hasSomeLevel(button, false);
                if (hasSomeLevel != null) {
                    autoEngraving += hasSomeLevel ?
                            (TextUtils.isEmpty(autoEngraving) ? mRes.getString(R.string.open) : GeneralHelper.concatenateString("/", mRes.getString(R.string.open))) :
                            (TextUtils.isEmpty(autoEngraving) ? mRes.getString(R.string.close) : GeneralHelper.concatenateString("/", mRes.getString(R.string.close)));
                }
            }
        }
        return autoEngraving;
    }

    private void configureUIForPico(Device device) {
        // The pico type chooses the labels for both pico layouts.
        int picoType = LevelEditingManager.getInstance().getControlsLightsShadesOrBoth(device);
        for (Button b : device.getButtons()) {
            final int componentId = b.getComponentID();
            switch (componentId) {
                // IDs 2–4 take fixed labels from getPicoButtonText, and IDs 8–11 (on
                // button2–button5) take labels from the engraving or the levels. The setText calls
                // replace the engraving that configureButton wrote. IDs 5 and 6 replace button7
                // with the raise and lower images.
                case 2:
                    configureButton(device, b, button2);
                    button2.setText(getPicoButtonText(picoType, componentId));
                    break;
                case 3:
                    configureButton(device, b, this.button3);
                    button3.setText(getPicoButtonText(picoType, componentId));
                    break;
                case 4:
                    configureButton(device, b, button4);
                    button4.setText(getPicoButtonText(picoType, componentId));
                    break;
                case 6:
                    configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                    break;
                case 8:
                    configureButton(device, b, this.button2);
                    this.button2.setText(get4BPicoButtonText(picoType, b));
                    break;
                case 9:
                    configureButton(device, b, this.button3);
                    this.button3.setText(get4BPicoButtonText(picoType, b));
                    break;
                case 5:
                    configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                    break;
                case 10:
                    configureButton(device, b, this.button4);
                    this.button4.setText(get4BPicoButtonText(picoType, b));
                    break;
                case 11:
                    configureButton(device, b, this.button5);
                    this.button5.setText(get4BPicoButtonText(picoType, b));
                    break;
            }
        }
    }

    /**
     * International layout: IDs 1–5 with raise/lower 16/17 form the first counted group, and IDs
     * 6–10 with 18/19 form the second. Each group shows only when currentPageNumber equals its
     * computed column. The static flags are read here, so numberOfPagesNeeded must have run for
     * this device.
     */
    private void configureUIForInternationalSeeTouchKeypad(Device device) {

        // Example: with buttons in both groups both flags are 1, so IDs 1–5 sit on column 0 and
        // IDs 6–10 on column 1. With no ID from 1–5, 16 or 17, the first value is -1, which never
        // matches a page, and IDs 6–10 move to column 0.
        int page2ShouldBe = page0HasButtons - 1;
        int page1ShouldBe = page2ShouldBe + page1HasButtons;
        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 2:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 3:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 4:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 5:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 17:
                    if (currentPageNumber == page2ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);

                    break;
                case 6:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 7:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 8:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 9:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 16:
                    if (currentPageNumber == page2ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);

                    break;
                case 10:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 18:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);

                    break;
                case 19:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);

                    break;
            }
        }
    }

    /**
     * PALLADIOM layout on four slots: IDs 5–8 with raise/lower 18/19 go on the first computed
     * column, and IDs 1–4 with 16/17 go on the next. The raise/lower images take button4's place.
     * The flags come from the last numberOfPagesNeeded call.
     */
    private void configureUIForPalladiomKeypad(Device device) {

        // Example: IDs 1–8 set both flags, giving column 0 for IDs 5–8 and column 1 for IDs 1–4.
        // IDs 1–4 alone give -1 and 0, so they show on column 0.
        int page2ShouldBe = page0HasButtons - 1;
        int page1ShouldBe = page2ShouldBe + page1HasButtons;
        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 2:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 3:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 4:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 5:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 6:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 19:
                    if (currentPageNumber == page2ShouldBe)
                        configureRaiseLowerButton(device, b, this.button4, this.raiseBottom);

                    break;
                case 7:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 18:
                    if (currentPageNumber == page2ShouldBe)
                        configureRaiseLowerButton(device, b, this.button4, this.lowerBottom);

                    break;
                case 8:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 17:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button4, this.raiseBottom);

                    break;
                case 16:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button4, this.lowerBottom);

                    break;
            }
        }
    }

    /**
     * Legacy international layout, read from the static flags: IDs 6–10 go on the column computed
     * from the first flag, and IDs 1–5 with raise/lower 23/24 go on the next column.
     */
    private void configureUIForLegacyInternationalSeeTouchKeypad(Device device) {

        int page2ShouldBe = page0HasButtons - 1;
        int page1ShouldBe = page2ShouldBe + page1HasButtons;
        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 2:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 3:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 4:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 7:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 5:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 24:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);

                    break;
                case 6:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 23:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);

                    break;
                case 8:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 9:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 10:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button5);

                    break;
            }
        }
    }

    /**
     * Table-top layout over up to three columns, read from the static flags. In column order: IDs
     * 11–15 with raise/lower 24/25; then IDs 6–10 with 17 and raise/lower 22/23; then IDs 1–5 with
     * 16 and raise/lower 20/21. IDs 16 and 17 are plain buttons on button7.
     */
    private void configureUIForTableTopKeypad(Device device) {

        int page1ShouldBe;
        // Each column's index is the number of groups present before it, minus one. Example: all
        // three groups present give 0, 1 and 2. If only IDs 1–5 are present, the indexes are -1,
        // -1 and 0, so that group shows on page 0 and the others never match.
        int page2ShouldBe = page0HasButtons - 1;
        int page3ShouldBe = page2ShouldBe + page1HasButtons;
        page1ShouldBe = page3ShouldBe + page2HasButtons;

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 2:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 3:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 4:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 17:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button7);

                    break;
                case 6:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button1);

                    break;
                case 5:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 7:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 25:
                    if (currentPageNumber == page2ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);

                    break;
                case 16:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button7);

                    break;
                case 8:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 24:
                    if (currentPageNumber == page2ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);

                    break;
                case 9:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 22:
                    if (currentPageNumber == page3ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);

                    break;
                case 10:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 23:
                    if (currentPageNumber == page3ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);

                    break;
                case 21:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);

                    break;
                case 15:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 20:
                    if (currentPageNumber == page1ShouldBe)
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);

                    break;
                case 14:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 13:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 12:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 11:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button1);

                    break;
            }
        }
    }


    /**
     * Single-page wall layout: IDs 1–7 fill the seven slots in order. Raise/lower pair 16/17
     * replaces button3 with the Top images, and pair 18/19 replaces button7 with the Bottom
     * images.
     */
    private void configureUIForWallMountedKeypad(Device device) {

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    configureButton(device, b, button1);
                    break;
                case 2:
                    configureButton(device, b, button2);
                    break;
                case 3:
                    configureButton(device, b, this.button3);
                    break;
                case 4:
                    configureButton(device, b, button4);
                    break;
                case 16:
                    configureRaiseLowerButton(device, b, this.button3, this.lowerTop);
                    break;
                case 5:
                    configureButton(device, b, button5);
                    break;
                case 17:
                    configureRaiseLowerButton(device, b, this.button3, this.raiseTop);
                    break;
                case 6:
                    configureButton(device, b, button6);
                    break;
                case 18:
                    configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                    break;
                case 7:
                    configureButton(device, b, button7);
                    break;
                case 19:
                    configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                    break;
            }
        }
    }

    /**
     * Legacy wall layout over up to three columns, read from the static flags. The first column
     * holds IDs 11–15. The middle holds IDs 8–10, plus 6 and 7 when that column exists. The last
     * holds IDs 1–5 with raise/lower 23/24, plus 6 and 7 otherwise.
     */
    private void configureUIForLegacyWallMountedKeypad(Device device) {

        int page2;
        // Example: IDs 1–15 with all three flags set give columns 0, 1 and 2 for the three groups.
        // If only the last flag is set, the indexes are -1, -1 and 0, so IDs 1–7 all show on page
        // 0.
        int page0ShouldBe = page0HasButtons - 1;
        int page1ShouldBe = page0ShouldBe + page1HasButtons;
        page2 = page1ShouldBe + page2HasButtons;
        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page2)
                        configureButton(device, b, button1);

                    break;
                case 2:
                    if (currentPageNumber == page2)
                        configureButton(device, b, button2);

                    break;
                case 3:
                    if (currentPageNumber == page2)
                        configureButton(device, b, this.button3);

                    break;
                case 4:
                    if (currentPageNumber == page2)
                        configureButton(device, b, button4);

                    break;
                case 23:
                    if (currentPageNumber == page2)
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);

                    break;
                case 5:
                    if (currentPageNumber == page2)
                        configureButton(device, b, button5);

                    break;
                case 6:
                    // IDs 6 and 7 depend on the middle flag. When it is set, they lead the middle
                    // column as button1 and button2; when it is clear, they fill button6 and
                    // button7 below IDs 1–5.
                    if (page1HasButtons == 1) {
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button1);

                        break;
                    }
                    if (currentPageNumber == page2)
                        configureButton(device, b, button6);

                    break;
                case 24:
                    if (currentPageNumber == page2)
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);

                    break;
                case 7:
                    if (page1HasButtons == 1) {
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button2);

                        break;
                    }
                    if (currentPageNumber == page2)
                        configureButton(device, b, button7);

                    break;
                case 8:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 9:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 10:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 15:
                    if (currentPageNumber == page0ShouldBe)
                        configureButton(device, b, button5);

                    break;
                case 14:
                    if (currentPageNumber == page0ShouldBe)
                        configureButton(device, b, button4);

                    break;
                case 13:
                    if (currentPageNumber == page0ShouldBe)
                        configureButton(device, b, this.button3);

                    break;
                case 12:
                    if (currentPageNumber == page0ShouldBe)
                        configureButton(device, b, button2);

                    break;
                case 11:
                    if (currentPageNumber == page0ShouldBe)
                        configureButton(device, b, button1);

                    break;
            }
        }
    }

    /**
     * Single-page HWI layout that picks slots from model-name fragments. The name is handled by
     * the first fragment it holds, tested in the order 1B, 2B, 3B, 4, 5, 6, 7; a name with none of
     * them leaves every slot hidden.
     */
    private void configureUIForHWISeeTouchKeypad(Device device) {

        // The cast needs an HWIDevice.
        String modelName = ((HWIDevice) device).getModel();

        for (Button b : device.getButtons()) {
            if (modelName.contains(ONE_BUTTON_STRING)) { // HWI-1B

                switch (b.getComponentID()) {
                    case 4:
                        configureButton(device, b, button4);
                        break;
                }

            } else if (modelName.contains(TWO_BUTTON_STRING)) { // HWI-2B

                switch (b.getComponentID()) {
                    case 3:
                        configureButton(device, b, this.button3);
                        break;
                    case 5:
                        configureButton(device, b, button5);
                        break;
                }

            } else if (modelName.contains(THREE_BUTTON_STRING)) { // HWI-3B

                // 3B names: with RL in the name, IDs 1, 3 and 5 fill button1, button3 and button5,
                // and 23/24 become raise/lower on button7. Without RL, only IDs 2, 4 and 6 are
                // shown.
                switch (b.getComponentID()) {
                    case 5:
                        if (modelName.contains(RAISE_LOWER_STRING)) { // HWI-3B-RL
                            configureButton(device, b, button5);
                        }
                        break;
                    case 23:
                        if (modelName.contains(RAISE_LOWER_STRING)) { // HWI-3B-RL
                            configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                        }
                        break;
                    case 3:
                        if (modelName.contains(RAISE_LOWER_STRING)) { // HWI-3B-RL
                            configureButton(device, b, this.button3);
                        }
                        break;
                    case 1:
                        if (modelName.contains(RAISE_LOWER_STRING)) { // HWI-3B-RL
                            configureButton(device, b, button1);
                        }
                        break;
                    case 2:
                        if (!modelName.contains(RAISE_LOWER_STRING)) { // if no RAISE_LOWER_STRING
                            configureButton(device, b, button2);
                        }
                        break;
                    case 4:
                        if (!modelName.contains(RAISE_LOWER_STRING)) { // if no RAISE_LOWER_STRING
                            configureButton(device, b, button4);
                        }
                        break;
                    case 24:
                        if (modelName.contains(RAISE_LOWER_STRING)) { // HWI-3B-RL
                            configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                        }
                        break;
                    case 6:
                        if (!modelName.contains(RAISE_LOWER_STRING)) { // if no RAISE_LOWER_STRING
                            configureButton(device, b, button6);
                        }
                        break;
                }

            } else if (modelName.contains(FOUR_STRING)) { // HWI-4B

                // Names containing 4B show IDs 1, 3, 5 and 7 on the odd slots. Other names with 4
                // show IDs 1–4; they add raise/lower 23/24 when the name contains 4S (4S- also
                // contains 4S), ID 6 with FS or 4S-, and ID 7 with FS.
                if (modelName.contains(FOUR_BUTTON_STRING)) { // if HWI Four Button Case
                    switch (b.getComponentID()) {
                        case 1:
                            configureButton(device, b, button1);
                            break;
                        case 3:
                            configureButton(device, b, this.button3);
                            break;
                        case 5:
                            configureButton(device, b, button5);
                            break;
                        case 7:
                            configureButton(device, b, button7);
                            break;
                    }
                } else { // if 4S or 4S-
                    switch (b.getComponentID()) {
                        case 1:
                            configureButton(device, b, button1);
                            break;
                        case 2:
                            configureButton(device, b, button2);
                            break;
                        case 3:
                            configureButton(device, b, this.button3);
                            break;
                        case 4:
                            configureButton(device, b, button4);
                            break;
                        case 23:
                            if (modelName.contains(FOUR_SCENE_STRING)) {
                                configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                            }
                            break;
                        case 24:
                            if (modelName.contains(FOUR_SCENE_STRING)) {
                                configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                            }
                            break;
                        case 6:
                            if (modelName.contains(FAVORITE_SCENE_STRING) || modelName.contains(FOUR_SCENE_NO_IR_STRING)) {
                                configureButton(device, b, button6);
                            }
                            break;
                        case 7:
                            if (modelName.contains(FAVORITE_SCENE_STRING)) {
                                configureButton(device, b, button7);
                            }
                            break;
                    }
                }
            } else if (modelName.contains(FIVE_STRING)) { // HWI-5B

                // Names containing 5B- or ending in 5B show IDs 2–6. Other names with 5 show IDs
                // 1–5, raise/lower 24 and 23 when the name holds RL or 5S-M, and ID 7 on button7
                // when it holds FS.
                if (modelName.contains(FIVE_BUTTON_DASH_STRING) || (modelName.endsWith(FIVE_BUTTON_STRING))) {
                    switch (b.getComponentID()) {
                        case 2:
                            configureButton(device, b, button2);
                            break;
                        case 3:
                            configureButton(device, b, this.button3);
                            break;
                        case 5:
                            configureButton(device, b, button5);
                            break;
                        case 4:
                            configureButton(device, b, button4);
                            break;
                        case 6:
                            configureButton(device, b, button6);
                            break;
                    }
                } else {
                    switch (b.getComponentID()) {
                        case 1:
                            configureButton(device, b, button1);
                            break;
                        case 2:
                            configureButton(device, b, button2);
                            break;
                        case 3:
                            configureButton(device, b, this.button3);
                            break;
                        case 4:
                            configureButton(device, b, button4);
                            break;
                        case 5:
                            configureButton(device, b, button5);
                            break;
                        case 24:
                            if (modelName.contains(RAISE_LOWER_STRING) || modelName.contains(FIVE_BUTTON_ARCH_RL_STRING)) {
                                configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                            }
                            break;
                        case 7:
                            if (modelName.contains(FAVORITE_SCENE_STRING)) {
                                configureButton(device, b, button7);
                            }
                            // falls through to the raise/lower handling
                        case 23:
                            if (modelName.contains(RAISE_LOWER_STRING) || modelName.contains(FIVE_BUTTON_ARCH_RL_STRING)) {
                                configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                            }
                            break;
                    }
                }
            } else if (modelName.contains(SIX_STRING)) { // HWI-6B

                // 6 names: IDs 1–6 fill their slots, and raise/lower 23/24 go on button7 only when
                // the name holds RL.
                switch (b.getComponentID()) {
                    case 1:
                        configureButton(device, b, button1);
                        break;
                    case 2:
                        configureButton(device, b, button2);
                        break;
                    case 3:
                        configureButton(device, b, this.button3);
                        break;
                    case 4:
                        configureButton(device, b, button4);
                        break;
                    case 5:
                        configureButton(device, b, button5);
                        break;
                    case 23:
                        if (modelName.contains(RAISE_LOWER_STRING)) {
                            configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                        }
                        break;
                    case 24:
                        if (modelName.contains(RAISE_LOWER_STRING)) {
                            configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                        }
                        break;
                    case 6:
                        configureButton(device, b, button6);
                        break;
                }

            } else if (modelName.contains(SEVEN_STRING)) { // HWI-7B

                // 7 names: IDs 1–7 fill the seven slots in order.
                switch (b.getComponentID()) {
                    case 1:
                        configureButton(device, b, button1);
                        break;
                    case 2:
                        configureButton(device, b, button2);
                        break;
                    case 3:
                        configureButton(device, b, this.button3);
                        break;
                    case 4:
                        configureButton(device, b, button4);
                        break;
                    case 5:
                        configureButton(device, b, button5);
                        break;
                    case 6:
                        configureButton(device, b, button6);
                        break;
                    case 7:
                        configureButton(device, b, button7);
                        break;
                }
            }
        }
    }

    /**
     * HWI international layout. 2B, 3B and 5B names use one column with fixed slots: 3B takes odd
     * IDs 1, 3 and 5, 2B takes even IDs 2 and 4, and 5B takes all of 1–5 plus raise/lower. Other
     * names use two columns, where each model skips the IDs it lacks.
     */
    private void configureUIForHWIInternationalSeeTouchKeypad(Device device) {
        // Example: HWIS-4B has two columns, so IDs 1–5 and 23/24 belong to page 1 and IDs 6–10 to
        // page 0. After its exclusions, it shows IDs 2 and 4 on page 1 and IDs 7 and 9 on page 0.
        int page2ShouldBe = getNumberOfColumns(device) - 1;
        int page1ShouldBe = page2ShouldBe - 1;

        String modelName = ((HWIDevice) device).getModel();

        for (Button b : device.getButtons()) {
            if (modelName.contains(HWI_INTERNATIONAL_2B_SEETOUCH_STRING) || // HWI-2B
                    modelName.contains(HWI_INTERNATIONAL_3B_SEETOUCH_STRING) || // HWI-3B
                    modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING)) { // HWI-5B

                switch (b.getComponentID()) {
                    case 1:
                        if (modelName.contains(HWI_INTERNATIONAL_3B_SEETOUCH_STRING) ||
                                modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING))
                            configureButton(device, b, button1); // HWI-3B or HWI-5B
                        break;
                    case 2:
                        if (modelName.contains(HWI_INTERNATIONAL_2B_SEETOUCH_STRING) ||
                                modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING))
                            configureButton(device, b, button2); // HWI-2B or HWI-5B
                        break;
                    case 3:
                        if (modelName.contains(HWI_INTERNATIONAL_3B_SEETOUCH_STRING) ||
                                modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING))
                            configureButton(device, b, this.button3); // HWI-3B or HWI-5B
                        break;
                    case 4:
                        if (modelName.contains(HWI_INTERNATIONAL_2B_SEETOUCH_STRING) ||
                                modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING))
                            configureButton(device, b, button4); // HWI-2B or HWI-5B
                        break;
                    case 5:
                        if (modelName.contains(HWI_INTERNATIONAL_3B_SEETOUCH_STRING) ||
                                modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING))
                            configureButton(device, b, button5); // HWI-3B or HWI-5B
                        break;
                    case 24:
                        if (modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING))
                            configureRaiseLowerButton(device, b, this.button7, this.raiseBottom); // HWI-5B-RL
                        break;
                    case 23:
                        if (modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING))
                            configureRaiseLowerButton(device, b, this.button7, this.lowerBottom); // HWI-5B-RL
                        break;
                }

            } else {
                // Two-column models: 4B skips IDs 1, 3, 5, 6, 8, 10, 23 and 24; 6B skips 2, 4, 7
                // and 9; 7B skips 6, 8 and 10; 8B skips 7 and 9. Each case tests the model name
                // before the page.
                switch (b.getComponentID()) {
                    case 1:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING))
                            if (currentPageNumber == page2ShouldBe)
                                configureButton(device, b, button1);
                        break;
                    case 2:
                        if (!modelName.contains(HWI_INTERNATIONAL_6B_SEETOUCH_STRING))
                            if (currentPageNumber == page2ShouldBe)
                                configureButton(device, b, button2);
                        break;
                    case 3:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING))
                            if (currentPageNumber == page2ShouldBe)
                                configureButton(device, b, this.button3);
                        break;
                    case 4:
                        if (!modelName.contains(HWI_INTERNATIONAL_6B_SEETOUCH_STRING))
                            if (currentPageNumber == page2ShouldBe)
                                configureButton(device, b, button4);
                        break;
                    case 5:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING))
                            if (currentPageNumber == page2ShouldBe)
                                configureButton(device, b, button5);
                        break;
                    case 6:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING) &&
                                !modelName.contains(HWI_INTERNATIONAL_7B_SEETOUCH_STRING))
                            if (currentPageNumber == page1ShouldBe)
                                configureButton(device, b, button1);
                        break;
                    case 7:
                        if (!modelName.contains(HWI_INTERNATIONAL_6B_SEETOUCH_STRING) &&
                                !modelName.contains(HWI_INTERNATIONAL_8B_SEETOUCH_STRING))
                            if (currentPageNumber == page1ShouldBe)
                                configureButton(device, b, button2);
                        break;
                    case 8:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING) &&
                                !modelName.contains(HWI_INTERNATIONAL_7B_SEETOUCH_STRING))
                            if (currentPageNumber == page1ShouldBe)
                                configureButton(device, b, this.button3);
                        break;
                    case 9:
                        if (!modelName.contains(HWI_INTERNATIONAL_6B_SEETOUCH_STRING) &&
                                !modelName.contains(HWI_INTERNATIONAL_8B_SEETOUCH_STRING))
                            if (currentPageNumber == page1ShouldBe)
                                configureButton(device, b, button4);
                        break;
                    case 10:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING) &&
                                !modelName.contains(HWI_INTERNATIONAL_7B_SEETOUCH_STRING))
                            if (currentPageNumber == page1ShouldBe)
                                configureButton(device, b, button5);
                        break;
                    case 24:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING))
                            if (currentPageNumber == page2ShouldBe)
                                configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                        break;
                    case 23:
                        if (!modelName.contains(HWI_INTERNATIONAL_4B_SEETOUCH_STRING))
                            if (currentPageNumber == page2ShouldBe)
                                configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                        break;
                }
            }
        }
    }

    /**
     * Legacy slim layout: three groups of five IDs (1–5, 6–10 and 11–15) sit on the last, middle
     * and first of the columns from getNumberOfColumns, counted back from the last. ID 23 joins
     * the last column on button7.
     */
    private void configureUIForLegacyArchitecturalSlimButtonKeypad(Device device) {
        // Example: 17 buttons give three columns, so IDs 1–5 show on page 2, IDs 6–10 on page 1
        // and IDs 11–15 on page 0. Seven or 12 buttons give two columns, with IDs 1–5 on page 1
        // and IDs 6–10 on page 0, and IDs 11–15 never match.
        int page3ShouldBe = getNumberOfColumns(device) - 1;
        int page2ShouldBe = page3ShouldBe - 1;
        int page1ShouldBe = page2ShouldBe - 1;

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 2:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 3:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 4:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 5:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 6:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 7:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 8:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 9:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 10:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 11:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 12:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 13:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 14:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 15:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 23:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button7);
                    break;
                case 24:
                    // ID 24 shows on button7 of page 0 in the two-column case (page1ShouldBe is
                    // -1) and in the three-column case (page1ShouldBe is 0). With one column
                    // page1ShouldBe is -2, neither test holds, and the ID is not shown.
                    if ((currentPageNumber == page2ShouldBe && page1ShouldBe == -1) ||
                            (currentPageNumber == page1ShouldBe && page1ShouldBe == 0))
                        configureButton(device, b, button7);
                    break;
            }
        }
    }

    /**
     * Current slim layout, also used for WEBONLY Phantom models. It places columns like the legacy
     * version, but the column count comes from the exact model name, and models containing HWI-KP5
     * drop IDs 6–10.
     */
    private void configureUIForArchitecturalSlimButtonKeypad(Device device) {
        int page3ShouldBe = getNumberOfColumns(device) - 1;
        int page2ShouldBe = page3ShouldBe - 1;
        int page1ShouldBe = page2ShouldBe - 1;

        String modelName = ((HWIDevice) device).getModel();

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 2:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 3:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 4:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 5:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 6:
                    // HWI-KP5 gets two columns, so IDs 6–10 would sit on page 0. This test leaves
                    // that page with at most ID 24.
                    if (!modelName.contains(ARCHITECTURAL_5SLIMBUTTON_KEYPAD_STRING))
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button1);
                    break;
                case 7:
                    if (!modelName.contains(ARCHITECTURAL_5SLIMBUTTON_KEYPAD_STRING))
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button2);
                    break;
                case 8:
                    if (!modelName.contains(ARCHITECTURAL_5SLIMBUTTON_KEYPAD_STRING))
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, this.button3);
                    break;
                case 9:
                    if (!modelName.contains(ARCHITECTURAL_5SLIMBUTTON_KEYPAD_STRING))
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button4);
                    break;
                case 10:
                    if (!modelName.contains(ARCHITECTURAL_5SLIMBUTTON_KEYPAD_STRING))
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button5);
                    break;

                case 11:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 12:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 13:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 14:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 15:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);
                    break;

                case 23:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button7);
                    break;

                case 24:
                    if ((currentPageNumber == page2ShouldBe && page1ShouldBe == -1) ||
                            (currentPageNumber == page1ShouldBe && page1ShouldBe == 0))
                        configureButton(device, b, button7);
                    break;
            }
        }
    }

    /**
     * Designer slim layout: IDs 1–5 with 23/24 go on the last column, and IDs 6–10 with 16/17 on
     * the column before. Names holding 5RL turn 23/24 into lower/raise images on button7; other
     * names show them as plain buttons on button7 and button6. IDs 16/17 appear only as
     * raise/lower on 10RL names.
     */
    private void configureUIForDesignerSlimButtonKeypad(Device device) {
        // Example: a name containing 5 gives one column, so page 0 shows IDs 1–5 and page1ShouldBe
        // is -1. A name without 5 gives two columns, with IDs 6–10 on page 0 and IDs 1–5 on page
        // 1.
        int page2ShouldBe = getNumberOfColumns(device) - 1;
        int page1ShouldBe = page2ShouldBe - 1;

        String modelName = ((HWIDevice) device).getModel();

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 2:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 3:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 4:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 5:
                    if (currentPageNumber == page2ShouldBe)
                        configureButton(device, b, button5);
                    break;

                case 6:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 7:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 8:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 9:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 10:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 23:
                    if (currentPageNumber == page2ShouldBe) {
                        if (modelName.contains(DESIGNER_5SLIMBUTTON_RAISELOWER_STRING)) // '5RL'
                            configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                        else
                            configureButton(device, b, button7);
                    }
                    break;
                case 24:
                    if (currentPageNumber == page2ShouldBe) {
                        if (modelName.contains(DESIGNER_5SLIMBUTTON_RAISELOWER_STRING)) // '5RL'
                            configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                        else
                            configureButton(device, b, button6);
                    }
                    break;
                case 16:
                    if (currentPageNumber == page1ShouldBe)
                        if (modelName.contains(DESIGNER_10SLIMBUTTON_RAISELOWER_STRING)) // if '10RL'
                            configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                    break;
                case 17:
                    if (currentPageNumber == page1ShouldBe)
                        if (modelName.contains(DESIGNER_10SLIMBUTTON_RAISELOWER_STRING)) // if '10RL'
                            configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                    break;
            }
        }
    }

    /**
     * HWI table-top layout: IDs 1–5 and 23 go on the last column, IDs 6–10 and 24 on the column
     * before, and IDs 11–15 (HRT-15 only) with raise/lower 16/17 on the column before that.
     * Per-model tests drop the IDs a model lacks.
     */
    private void configureUIForHwiTableTopKeypad(Device device) {

        String modelName = ((HWIDevice) device).getModel();
        // Example: HRT-15 has three columns, so page 2 holds IDs 1–5, page 1 holds IDs 6–10, and
        // page 0 holds IDs 11–15 with 16/17. A KP-A or KP-C name has two columns, which makes the
        // third group's index -1.
        int page3ShouldBe = getNumberOfColumns(device) - 1;
        int page2ShouldBe = page3ShouldBe - 1;
        int page1ShouldBe = page2ShouldBe - 1;

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 2:
                    if (!modelName.contains(TT_SIX_BUTTON_KEYPAD_STRING)) { // not HRT-6
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button2);
                    }
                    break;
                case 3:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 4:
                    if (!modelName.contains(TT_SIX_BUTTON_KEYPAD_STRING)) { // not HRT-6
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button4);
                    }
                    break;
                case 17:
                    // KP-A and KP-C models never show 16/17; for them page1ShouldBe is -1 anyway.
                    if (currentPageNumber == page1ShouldBe &&
                            !(modelName.contains(TT_NO_RL_A_STRING) || modelName.contains(TT_NO_RL_C_STRING)))
                        configureRaiseLowerButton(device, b, this.button7, this.raiseBottom);
                    break;
                case 5:
                    if (currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 6:
                    if (!modelName.contains(TT_FIVE_BUTTON_KEYPAD_STRING)) { // if not HRT-5
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button1);
                    }
                    break;
                case 16:
                    if (currentPageNumber == page1ShouldBe &&
                            !(modelName.contains(TT_NO_RL_A_STRING) || modelName.contains(TT_NO_RL_C_STRING)))
                        configureRaiseLowerButton(device, b, this.button7, this.lowerBottom);
                    break;
                case 7:
                    if (!modelName.contains(TT_FIVE_BUTTON_KEYPAD_STRING) &&
                            !modelName.contains(TT_SIX_BUTTON_KEYPAD_STRING)) { // if not HRT-5 or HRT-6
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button2);
                    }
                    break;
                case 8:
                    if (!modelName.contains(TT_FIVE_BUTTON_KEYPAD_STRING)) { // if not HRT-5
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, this.button3);
                    }
                    break;
                case 9:
                    if (!modelName.contains(TT_FIVE_BUTTON_KEYPAD_STRING) &&
                            !modelName.contains(TT_SIX_BUTTON_KEYPAD_STRING)) { // if not HRT-5 or HRT-6
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button4);
                    }
                    break;
                case 24:
                    if (!modelName.contains(TT_SIX_BUTTON_KEYPAD_STRING)) { // if not HRT-6
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button7);
                    }
                    break;
                case 10:
                    if (!modelName.contains(TT_FIVE_BUTTON_KEYPAD_STRING)) { // if not HRT-5
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button5);
                    }
                    break;
                case 23:
                    if (!modelName.contains(TT_SIX_BUTTON_KEYPAD_STRING)) {  // if not HRT-6
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button7);
                    }
                    break;
                case 15:
                    if (modelName.contains(TT_FIFTEEN_BUTTON_KEYPAD_STRING)) {  // if HRT-15
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button5);
                    }
                    break;
                case 11:
                    if (modelName.contains(TT_FIFTEEN_BUTTON_KEYPAD_STRING)) {  // if HRT-15
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button1);
                    }
                    break;
                case 12:
                    if (modelName.contains(TT_FIFTEEN_BUTTON_KEYPAD_STRING)) {  // if HRT-15
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button2);
                    }
                    break;
                case 13:
                    if (modelName.contains(TT_FIFTEEN_BUTTON_KEYPAD_STRING)) {  // if HRT-15
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, this.button3);
                    }
                    break;
                case 14:
                    if (modelName.contains(TT_FIFTEEN_BUTTON_KEYPAD_STRING)) {  // if HRT-15
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button4);
                    }
                    break;
            }
        }
    }

    /**
     * Signature layout: names with 3B show IDs 2, 4 and 6, and names with 4B show IDs 1, 3, 5 and
     * 7. Other names show nothing, and 3B is tested first.
     */
    private void configureUIForSignatureSeriesKeypad(Device device) {
        String modelName = ((HWIDevice) device).getModel();

        for (Button b : device.getButtons()) {
            if (modelName.contains(THREE_BUTTON_STRING)) {
                switch (b.getComponentID()) {
                    case 2:
                        configureButton(device, b, button2);
                        break;
                    case 4:
                        configureButton(device, b, button4);
                        break;
                    case 6:
                        configureButton(device, b, button6);
                        break;
                }
            } else if (modelName.contains(FOUR_BUTTON_STRING)) {
                switch (b.getComponentID()) {
                    case 1:
                        configureButton(device, b, button1);
                        break;
                    case 3:
                        configureButton(device, b, this.button3);
                        break;
                    case 5:
                        configureButton(device, b, button5);
                        break;
                    case 7:
                        configureButton(device, b, button7);
                        break;
                }
            }
        }
    }

    /**
     * Single-page layout for both ARCHITRAVE families: IDs 1–5 go on their own slots, ID 24 on
     * button6 and ID 23 on button7, all as plain buttons.
     */
    private void configureUIForArchitraveKeypad(Device device) {
        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    configureButton(device, b, button1);
                    break;
                case 2:
                    configureButton(device, b, button2);
                    break;
                case 3:
                    configureButton(device, b, this.button3);
                    break;
                case 4:
                    configureButton(device, b, button4);
                    break;
                case 5:
                    configureButton(device, b, button5);
                    break;
                case 24:
                    configureButton(device, b, button6);
                    break;
                case 23:
                    configureButton(device, b, button7);
                    break;
            }
        }
    }

    /**
     * Large-button layout using odd slots only, in columns counted back from the last. IDs 1, 3
     * and 5 go on the last column, IDs 6, 8 and 10 on the one before, and IDs 11, 13 and 15 on the
     * first. HWI-2B models show only IDs 24 and 23, on button3 and button5.
     */
    private void configureUIForLargeButtonKeypad(Device device) {
        String modelName = ((HWIDevice) device).getModel();
        // Example: LB6 gives two columns, so page 1 shows IDs 1, 3 and 5 and page 0 shows IDs 6, 8
        // and 10. HWI-2B gives a single page 0.
        int page3ShouldBe = getNumberOfColumns(device) - 1;
        int page2ShouldBe = page3ShouldBe - 1;
        int page1ShouldBe = page2ShouldBe - 1;

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // if not HWI-2B
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button1);
                    }
                    break;
                case 3:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // if not HWI-2B
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, this.button3);
                    }
                    break;
                case 5:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // if not HWI-2B
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button5);
                    }
                    break;
                case 6:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // if not HWI-2B
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button1);
                    }
                    break;
                case 8:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // not HWI-2B
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, this.button3);
                    }
                    break;
                case 10:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // not HWI-2B
                        if (currentPageNumber == page2ShouldBe)
                            configureButton(device, b, button5);
                    }
                    break;
                case 11:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // not HWI-2B
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button1);
                    }
                    break;
                case 24:
                    if (modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // if HWI-2B
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, this.button3);
                    }
                    break;
                case 13:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // not HWI-2B
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, this.button3);
                    }
                    break;
                case 15:
                    if (!modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // not HWI-2B
                        if (currentPageNumber == page1ShouldBe)
                            configureButton(device, b, button5);
                    }
                    break;
                case 23:
                    if (modelName.contains(LARGE_TWO_BUTTON_KEYPAD_STRING)) { // if HWI-2B
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button5);
                    }
                    break;
            }
        }
    }

    /**
     * Web-only layout in rows of seven: IDs 1–7 go on the last column, IDs 9–15 on the one before,
     * and IDs 17–23 on the first. The one-column model shows only IDs 9–15.
     */
    private void configureUIForWebOnlyKeypad(Device device) {
        String modelName = ((HWIDevice) device).getModel();
        // Example: three columns put IDs 1–7 on page 2, IDs 9–15 on page 1 and IDs 17–23 on page
        // 0. The two-column name never shows the 17–23 row, because its index becomes -1.
        int page3ShouldBe = getNumberOfColumns(device) - 1;
        int page2ShouldBe = page3ShouldBe - 1;
        int page1ShouldBe = page2ShouldBe - 1;

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (!modelName.contains(WEB_ONLY_ONE_COLUMN_STRING)) { // two or three column
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button1);
                    }
                    break;
                case 2:
                    if (!modelName.contains(WEB_ONLY_ONE_COLUMN_STRING)) { // two or three column
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button2);
                    }
                    break;
                case 3:
                    if (!modelName.contains(WEB_ONLY_ONE_COLUMN_STRING)) { // two or three column
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, this.button3);
                    }
                    break;
                case 4:
                    if (!modelName.contains(WEB_ONLY_ONE_COLUMN_STRING)) { // two or three column
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button4);
                    }
                    break;
                case 5:
                    if (!modelName.contains(WEB_ONLY_ONE_COLUMN_STRING))  { // two or three column
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button5);
                    }
                    break;
                case 6:
                    if (!modelName.contains(WEB_ONLY_ONE_COLUMN_STRING))  { // two or three column
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button6);
                    }
                    break;
                case 7:
                    if (!modelName.contains(WEB_ONLY_ONE_COLUMN_STRING)) { // two or three column
                        if (currentPageNumber == page3ShouldBe)
                            configureButton(device, b, button7);
                    }
                    break;
                case 9:
                    // && binds tighter than ||, so this holds on the second-to-last column, or on
                    // the only column of the one-column model. For that model page2ShouldBe is -1,
                    // so only the second clause can hold.
                    if (currentPageNumber == page2ShouldBe ||
                            modelName.contains(WEB_ONLY_ONE_COLUMN_STRING) && currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button1);
                    break;
                case 10:
                    if (currentPageNumber == page2ShouldBe ||
                            modelName.contains(WEB_ONLY_ONE_COLUMN_STRING) && currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 11:
                    if (currentPageNumber == page2ShouldBe ||
                            modelName.contains(WEB_ONLY_ONE_COLUMN_STRING) && currentPageNumber == page3ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 12:
                    if (currentPageNumber == page2ShouldBe ||
                            modelName.contains(WEB_ONLY_ONE_COLUMN_STRING) && currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 13:
                    if (currentPageNumber == page2ShouldBe ||
                            modelName.contains(WEB_ONLY_ONE_COLUMN_STRING) && currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 14:
                    if (currentPageNumber == page2ShouldBe ||
                            modelName.contains(WEB_ONLY_ONE_COLUMN_STRING) && currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button6);
                    break;
                case 15:
                    if (currentPageNumber == page2ShouldBe ||
                            modelName.contains(WEB_ONLY_ONE_COLUMN_STRING) && currentPageNumber == page3ShouldBe)
                        configureButton(device, b, button7);
                    break;
                case 23:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button7);
                    break;
                case 22:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button6);
                    break;
                case 21:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button5);
                    break;
                case 20:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button4);
                    break;
                case 19:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, this.button3);
                    break;
                case 18:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button2);
                    break;
                case 17:
                    if (currentPageNumber == page1ShouldBe)
                        configureButton(device, b, button1);
                    break;
            }
        }
    }

    /**
     * Colour-strip layout on the last column: IDs 1–4 show as red, green, yellow and blue strips;
     * ID 5 goes on button6 as a black strip for IR models or as a normal button otherwise; 23/24
     * become raise/lower on button7. IDs 6–9 are plain buttons on the column before, which exists
     * only for names containing 8.
     */
    private void configureUIForBangAndOlufsenKeypad(Device device) {

        int page2I = getNumberOfColumns(device) - 1;
        int page1I = page2I - 1;
        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    if (currentPageNumber == page2I)
                        configureBangAndOlufsenButton(device, b, button1, 1);
                    break;
                case 2:
                    if (currentPageNumber == page2I)
                        configureBangAndOlufsenButton(device, b, button2, 2);
                    break;
                case 3:
                    if (currentPageNumber == page2I)
                        configureBangAndOlufsenButton(device, b, this.button3, 3);
                    break;
                case 4:
                    if (currentPageNumber == page2I)
                        configureBangAndOlufsenButton(device, b, button4, 4);
                    break;
                case 5:
                    if (currentPageNumber == page2I) {
                        // IR anywhere in the model name selects the black strip.
                        if (((HWIDevice) device).getModel().contains(INFRARED_COMPONENT_STRING)) {
                            configureBangAndOlufsenButton(device, b, button6, 5); // Black color
                        } else {
                            configureButton(device, b, button6);
                        }
                    }
                    break;
                case 23:
                    if (currentPageNumber == page2I)
                        configureRaiseLowerButton(device, b, button7, this.lowerBottom);
                    break;
                case 24:
                    if (currentPageNumber == page2I)
                        configureRaiseLowerButton(device, b, button7, this.raiseBottom);
                    break;
                case 6:
                    if (currentPageNumber == page1I)
                        configureButton(device, b, button1);
                    break;
                case 7:
                    if (currentPageNumber == page1I)
                        configureButton(device, b, button2);
                    break;
                case 8:
                    if (currentPageNumber == page1I)
                        configureButton(device, b, this.button3);
                    break;
                case 9:
                    if (currentPageNumber == page1I)
                        configureButton(device, b, button4);
                    break;
            }
        }
    }

    /**
     * Single-page legacy form of the colour layout: the same strips for IDs 1–4, ID 6 on button6,
     * and raise/lower 23/24 on button7. ID 5 is not shown.
     */
    private void configureUIForLegacyBangAndOlufsenKeypad(Device device) {
        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    configureBangAndOlufsenButton(device, b, button1, 1);
                    break;
                case 2:
                    configureBangAndOlufsenButton(device, b, button2, 2);
                    break;
                case 3:
                    configureBangAndOlufsenButton(device, b, this.button3, 3);
                    break;
                case 4:
                    configureBangAndOlufsenButton(device, b, button4, 4);
                    break;
                case 6:
                    configureButton(device, b, button6);
                    break;
                case 23:
                    configureRaiseLowerButton(device, b, button7, this.lowerBottom);
                    break;
                case 24:
                    configureRaiseLowerButton(device, b, button7, this.raiseBottom);
                    break;
            }
        }
    }

    /**
     * European layout: names with 2 show only IDs 3 and 4 on a single page. Other names put IDs
     * 1–4, raise/lower 23/24 and, without IR, ID 5 on the last column, and IDs 6–9 on the column
     * before when the name contains 8.
     */
    private void configureUIForEuropeanKeypad(Device device) {

        String modelName = ((HWIDevice) device).getModel();
        int page2I = getNumberOfColumns(device) - 1;
        int page1I = page2I - 1;

        // Tested before any paging, so a name holding 2 never uses the column indexes, even if it
        // also holds 8.
        if (modelName.contains(TWO_STRING)) {
            for (Button b : device.getButtons()) {
                switch (b.getComponentID()) {
                    case 3:
                        configureButton(device, b, this.button3);
                        break;
                    case 4:
                        configureButton(device, b, button4);
                        break;
                }
            }
        } else {
            for (Button b : device.getButtons()) {
                switch (b.getComponentID()) {
                    case 1:
                        if (currentPageNumber == page2I)
                            configureButton(device, b, button1);

                        break;
                    case 2:
                        if (currentPageNumber == page2I)
                            configureButton(device, b, button2);

                        break;
                    case 3:
                        if (currentPageNumber == page2I)
                            configureButton(device, b, this.button3);

                        break;
                    case 4:
                        if (currentPageNumber == page2I)
                            configureButton(device, b, button4);

                        break;
                    case 23:
                        if (currentPageNumber == page2I)
                            configureRaiseLowerButton(device, b, button7, this.lowerBottom);

                        break;
                    case 5:
                        if (currentPageNumber == page2I && !modelName.contains(INFRARED_COMPONENT_STRING))
                            configureButton(device, b, button6);

                        break;
                    case 24:
                        if (currentPageNumber == page2I)
                            configureRaiseLowerButton(device, b, button7, this.raiseBottom);

                        break;
                    case 6:
                        if (currentPageNumber == page1I)
                            configureButton(device, b, button1);

                        break;
                    case 7:
                        if (currentPageNumber == page1I)
                            configureButton(device, b, button2);

                        break;
                    case 8:
                        if (currentPageNumber == page1I)
                            configureButton(device, b, this.button3);

                        break;
                    case 9:
                        if (currentPageNumber == page1I)
                            configureButton(device, b, button4);

                        break;
                }
            }
        }
    }

    /**
     * Integration layout: buttons are shown seven per page in list order, page p taking indexes 7p
     * to 7p+6. The list holds either the programmed buttons or all buttons, depending on a
     * preference that is read again on each pass.
     */
    private void configureUIForIntegrationButtons(Device device) {

        boolean shouldShowUnprogrammedIntegrationButtons = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("com.dradalor.lutronhome.show_unprogrammed_integration_buttons", false);
        ButtonsList buttons;

        if (!shouldShowUnprogrammedIntegrationButtons) {

            // Reads mDevice rather than the argument; the two are the same object when this runs
            // through initButtonViews.
            buttons = mDevice.getProgrammedButtons();
        } else {

            buttons = mDevice.getButtons();
        }

        try {
            // Example: with 10 buttons, page 1 maps indexes 7, 8 and 9 to button1–button3. If get
            // throws IndexOutOfBoundsException at index 10, the catch ends the block and
            // button4–button7 stay hidden. getNumberOfColumns gives 2 pages for this count.
            configureButton(device, buttons.get(currentPageNumber * 7), button1);
            configureButton(device, buttons.get((currentPageNumber * 7) + 1), button2);
            configureButton(device, buttons.get((currentPageNumber * 7) + 2), this.button3);
            configureButton(device, buttons.get((currentPageNumber * 7) + 3), button4);
            configureButton(device, buttons.get((currentPageNumber * 7) + 4), button5);
            configureButton(device, buttons.get((currentPageNumber * 7) + 5), button6);
            configureButton(device, buttons.get((currentPageNumber * 7) + 6), button7);

        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
        }
    }

    /**
     * Homeowner layout: IDs 1–7 fill the seven slots in order. While editing,
     * handleChevronVisibility gives these devices a chevron on every shown slot.
     */
    private void configureUIForHomeownerKeypad(Device device) {

        for (Button b : device.getButtons()) {
            switch (b.getComponentID()) {
                case 1:
                    configureButton(device, b, button1);
                    break;
                case 2:
                    configureButton(device, b, button2);
                    break;
                case 3:
                    configureButton(device, b, this.button3);
                    break;
                case 4:
                    configureButton(device, b, button4);
                    break;
                case 5:
                    configureButton(device, b, button5);
                    break;
                case 6:
                    configureButton(device, b, button6);
                    break;
                case 7:
                    configureButton(device, b, button7);
                    break;
            }
        }
    }

    /**
     * Swaps a text slot for a raise/lower image. The slot becomes GONE so the image takes its
     * place, and the image's tag holds the ButtonInfo. No LED entry is made. The raise and lower
     * buttons of a pair each hide the same slot.
     */
    private void configureRaiseLowerButton(Device device, Button b, android.widget.Button buttonToHide, ImageButton buttonToShow) {
        buttonToHide.setVisibility(View.GONE);
        buttonToShow.setVisibility(View.VISIBLE);
        final ButtonInfo bi = new ButtonInfo(device, b);
        buttonToShow.setTag(bi);
        // On the favourite editing screen the image is shown but disabled, and it gets no
        // listener.
        if (favoriteKeypadEnumVal == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN) {
            buttonToShow.setEnabled(false);
        } else {
            // Sends a press on finger down and a release on up or cancel, so the strategy sees the
            // full length of the touch. No gesture detection happens here.
            buttonToShow.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    final ButtonInfo b = (ButtonInfo) view.getTag();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mStrategy.buttonPress(b.getDevice(), b.getButton());
                    } else if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mStrategy.buttonRelease(b.getDevice(), b.getButton());
                    }
                    // Returning false lets the view's own touch handling, such as its pressed
                    // drawable, still run.
                    return false;
                }
            });
        }
    }

    /**
     * Shows a slot for one button: engraving text, ButtonInfo tag, LED mapping, and a touch
     * listener that routes events through a GestureDetector. A slot configured twice keeps the
     * last button's text, tag and listener.
     */
    private void configureButton(Device device, Button b, android.widget.Button button) {
        showButton(button);
        button.setText(b.getEngraving());
        final ButtonInfo bi = new ButtonInfo(device, b);
        button.setTag(bi);

        // Only buttons that have an LED get an entry. The key is the LED's component ID, so LED
        // updates and queries reach this view.
        if (b.getHasLED() && b.getLED() != null) {
            mButtonToLEDMap.put(b.getLED().getComponentID(), button);
        }

        final MyTouchAndGestureListener gestureListener = new MyTouchAndGestureListener(bi);

        //we use a GestureDetector so that we can recognize double taps
        final GestureDetector gestureDetector = new GestureDetector(mContext, gestureListener);

        View.OnTouchListener buttomOnTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector first. Events it doesn't report as handled go
                // on to the listener's onTouch, which acts only on ACTION_UP, to end a hold.
                if (!gestureDetector.onTouchEvent(event)) {
                    gestureListener.onTouch(v, event);
                }
                // Returning false leaves the slot's normal pressed-state and click handling in
                // place.
                return false;
            }

        };
        button.setOnTouchListener(buttomOnTouchListener);
    }

    /**
     * Works like configureButton, but the slot shows a dashed strip tinted by the colour code: 1
     * red, 2 green, 3 yellow, 4 blue, 5 black.
     */
    private void configureBangAndOlufsenButton(Device device, Button b, android.widget.Button button, int color) {
        showButton(button);
        button.setText("--------------------------------");
        final ButtonInfo bi = new ButtonInfo(device, b);
        button.setTag(bi);

        // Set color
        switch (color) {
            case 1: // Red
                button.setTextColor(Color.RED);
                break;

            case 2: // Green
                button.setTextColor(Color.GREEN);
                break;

            case 3: // Yellow
                button.setTextColor(Color.YELLOW);
                break;

            case 4: // Blue
                button.setTextColor(Color.BLUE);
                break;

            case 5: // Black
                button.setTextColor(Color.BLACK);
                break;

            // Codes outside 1–5 show the engraving and keep the current text colour.
            default:
                button.setText(b.getEngraving());
                break;
        }

        if (b.getHasLED() && b.getLED() != null) {
            mButtonToLEDMap.put(b.getLED().getComponentID(), button);
        }

        final MyTouchAndGestureListener gestureListener = new MyTouchAndGestureListener(bi);

        //we use a GestureDetector so that we can recognize double taps
        final GestureDetector gestureDetector = new GestureDetector(mContext, gestureListener);

        View.OnTouchListener buttomOnTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!gestureDetector.onTouchEvent(event)) {
                    gestureListener.onTouch(v, event);
                }
                return false;
            }

        };
        button.setOnTouchListener(buttomOnTouchListener);
    }

    /**
     * Links a view's tag to a model button and holds the displayed LED state. Its setters paint
     * the LED view found through mButtonToLEDMap, so they only affect views on the current page.
     */
    public class ButtonInfo {
        private final Button button;
        private final Device device;
        /**
         * Whether the LED is currently drawn as on. setOn, setOff and each flash phase update it.
         */
        boolean on = false;
        /**
         * LEDHandler clears this handler's pending callbacks before it applies each new state.
         */
        final Handler resetFF = new Handler();
        /**
         * Reset by setOn and setOff.
         */
        boolean timerGoing = false;

        ButtonInfo(Device device, Button button) {
            this.button = button;
            this.device = device;
        }

        public Button getButton() {
            return button;
        }

        public Device getDevice() {
            return device;
        }

        /**
         * Stops any slow or rapid blinking, paints the off drawable if the LED's view is mapped on
         * this page, and marks the model button off.
         */
        public void setOff() {
            GUIManager.getInstance().unregisterSlowBlinkButton(this);
            GUIManager.getInstance().unregisterRapidBlinkButton(this);
            if (button.getHasLED()) {
                android.widget.Button b = mButtonToLEDMap.get(button.getLED().getComponentID());
                if (b != null) {
                    b.setBackgroundResource(getLEDOffButtonResource());
                }
            }
            on = false;
            button.setButtonOn(false);
            timerGoing = false;
        }

        /**
         * Mirror of setOff: paints the on drawable and marks the model button on.
         */
        public void setOn() {
            GUIManager.getInstance().unregisterSlowBlinkButton(this);
            GUIManager.getInstance().unregisterRapidBlinkButton(this);
            if (button.getHasLED()) {
                android.widget.Button b = mButtonToLEDMap.get(button.getLED().getComponentID());
                if (b != null) {
                    b.setBackgroundResource(getLEDOnButtonResource());
                }
            }
            on = true;
            button.setButtonOn(true);
            timerGoing = false;
        }

        /**
         * Moves the button from the rapid blink list to the slow one. The drawable is left to
         * later flash calls.
         */
        public void setFlash() {
            GUIManager.getInstance().unregisterRapidBlinkButton(this);
            GUIManager.getInstance().registerSlowBlinkButton(this);
        }

        /**
         * Moves the button from the slow blink list to the rapid one.
         */
        public void setRapidFlash() {
            GUIManager.getInstance().unregisterSlowBlinkButton(this);
            GUIManager.getInstance().registerRapidBlinkButton(this);
        }

        /**
         * Paints one blink phase: true draws the on drawable and false the off one. Nothing
         * happens when the LED's view isn't mapped on this page.
         */
        public void flash(boolean status) {
            android.widget.Button b = mButtonToLEDMap.get(button.getLED().getComponentID());
            if (b != null) {
                if (status) {
                    b.setBackgroundResource(getLEDOnButtonResource());
                    on = true;
                } else {
                    b.setBackgroundResource(getLEDOffButtonResource());
                    on = false;
                }
            }
        }

        /**
         * The PALLADIOM off drawable for that family, the standard one otherwise.
         */
        private int getLEDOffButtonResource() {
            int resourceId = R.drawable.keypad_button_led_off_selector;
            if(keypadType == DeviceFamily.PALLADIOM)
                resourceId = R.drawable.palladiom_button_off_selector;

            return resourceId;
        }

        /**
         * Picks the lit drawable. The favourite home-glance keypad takes precedence, then tablets,
         * then the default, each with a PALLADIOM variant. Example: a PALLADIOM keypad on a
         * tablet, when it isn't the favourite keypad, gets tablet_palladiom_on.
         */
        private int getLEDOnButtonResource() {
            boolean palladiom = keypadType == DeviceFamily.PALLADIOM;

            int resourceId = R.drawable.keypad_button_led_on_selector;
            if(palladiom)
                resourceId = R.drawable.palladiom_button_on_selector;
            if (favoriteKeypadEnumVal == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD) {
                resourceId = R.drawable.favorite_led_on;
                if(palladiom)
                    resourceId = R.drawable.favorite_palladiom_on;
            }
            else if (GUIGlobalSettings.isTablet()) {
                resourceId = R.drawable.tablet_keypad_led_on;
                if(palladiom)
                    resourceId = R.drawable.tablet_palladiom_on;
            }
            return resourceId;
        }
    }

    /**
     * Reflects the current page only, because the map is rebuilt on each layout pass.
     */
    public Iterable<Integer> getLEDCollectionForDevice() {
        return mButtonToLEDMap.keySet();
    }

    /**
     * Hands LED status updates over to the LED handler.
     */
    public void ledUpdateReceived(Hashtable<Integer, Integer> updatedStatusOfDevices) {
        // The whole table goes in one message, so a single handleMsg call applies every state in
        // it.
        Message m = Message.obtain();
        m.obj = updatedStatusOfDevices;
        ledMessageHandler.sendMessage(m);
    }

    /**
     * Asks the strategy for the state of each LED on the current page. Call it after
     * initButtonViews, since it reads mDevice and the LED map.
     */
    public void sendQueryCommandToRepeater() {
        mStrategy.queryLEDStatus(mDevice, mButtonToLEDMap.keySet());
    }

    /**
     * Applies LED state tables. For each LED ID that has a view on the current page, it reads the
     * view's ButtonInfo tag and changes it according to the state code; IDs not on the page are
     * ignored.
     */
    private static class LEDHandler extends DradalorHandler<KeypadControlHelper> {

        public LEDHandler(KeypadControlHelper helper) {
            super(helper);
        }

        @Override
        public void handleMsg(Message msg) {
            // Messages carrying any other object are ignored.
            if (msg.obj instanceof Hashtable) {
                @SuppressWarnings("unchecked") Hashtable<Integer, Integer> updatedLEDs =
                        (Hashtable<Integer, Integer>) msg.obj;
                Enumeration<Integer> e = updatedLEDs.keys();
                // Skips the update when no layout has run yet and the map is still null.
                if (e != null && getTarget().mButtonToLEDMap != null) {
                    while (e.hasMoreElements()) {
                        Integer key = e.nextElement();
                        if (key != null && getTarget().mButtonToLEDMap.containsKey(key)) {
                            android.widget.Button button = getTarget().mButtonToLEDMap.get(key);
                            if (button != null) {
                                // State codes: 0 off, 1 on, 2 slow flash, 3 rapid flash; any other
                                // code changes nothing. Each valid code first clears pending
                                // callbacks on the button's resetFF handler.
                                switch (updatedLEDs.get(key)) {
                                    case 0:
                                        ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                        ((ButtonInfo) button.getTag()).setOff();
                                        break;
                                    case 1:
                                        ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                        ((ButtonInfo) button.getTag()).setOn();
                                        break;
                                    case 2:
                                        ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                        ((ButtonInfo) button.getTag()).setFlash();
                                        break;
                                    case 3:
                                        ((ButtonInfo) button.getTag()).resetFF.removeCallbacksAndMessages(null);
                                        ((ButtonInfo) button.getTag()).setRapidFlash();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-slot gesture logic: taps become press and release, long presses become press, hold and
     * hold release, and double taps become double tap and its release. The class is both the
     * GestureDetector callback and the fallback touch listener, and its flags link the two paths.
     */
    private class MyTouchAndGestureListener extends GestureDetector.SimpleOnGestureListener implements
            View.OnTouchListener {

        private final ButtonInfo buttonInfoToSend;

        /**
         * Set by onLongPress. onTouch sends the hold release on the next ACTION_UP and then clears
         * it.
         */
        private boolean heldActionSent = false;
        /**
         * Set when onSingleTapConfirmed sends a press. The delayed task sends the release only
         * while this is set.
         */
        private boolean singleTapSent = false;

        public MyTouchAndGestureListener(ButtonInfo but) {
            buttonInfoToSend = but;
        }

        /**
         * Only events the detector didn't handle reach here, so after a long press the finger
         * lifting ends the hold. It returns true, but the calling listener ignores the result.
         */
        public synchronized boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (heldActionSent) {
                    mStrategy.buttonHoldRelease(buttonInfoToSend.device, buttonInfoToSend.button);
                }
                heldActionSent = false;
            }
            return true;
        }

        @Override
        public synchronized boolean onDoubleTapEvent(MotionEvent e) {
            // The second tap's down and up give a double tap and its release. A double tap never
            // produces a single-tap confirmation, so no press is sent and the delayed task from
            // the first tap finds singleTapSent clear.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mStrategy.buttonDoubleTap(buttonInfoToSend.device,
                        buttonInfoToSend.button);
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                mStrategy.buttonDoubleTapRelease(buttonInfoToSend.device,
                        buttonInfoToSend.button);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The confirmation arrives after the double-tap window closes, and the detector passes
            // the tap's down event, so this sends the press and sets singleTapSent.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mStrategy.buttonPress(buttonInfoToSend.device,
                        buttonInfoToSend.button);
                mUsedButtonSet.add(buttonInfoToSend.button);
                singleTapSent = true;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Starts the 500 ms wait on every tap up, including the first tap of a double tap. A
            // release follows only if the confirmed press was sent before the wait ends.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                new ActionDownOnButtonTask().execute();
            }
            return true;
        }

        @Override
        public synchronized void onLongPress(MotionEvent e) {
            // A long press sends both a press and a hold, and records that the finger lifting must
            // send the hold release.
            mStrategy.buttonPress(buttonInfoToSend.device,
                    buttonInfoToSend.button);
            mUsedButtonSet.add(buttonInfoToSend.button);
            mStrategy.buttonHold(buttonInfoToSend.device,
                    buttonInfoToSend.button);
            heldActionSent = true;
        }

        /**
         * Marking scrolls and flings as handled keeps those events from reaching onTouch.
         */
        @Override
        public synchronized boolean onScroll(MotionEvent e1, MotionEvent e2,
                                             float velocityX, float velocityY) {
            return true;
        }

        @Override
        public synchronized boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        /**
         * Sleeps for gestureDelayTime on a background thread, then runs onPostExecute on the UI
         * thread to decide whether to send the release.
         */
        private class ActionDownOnButtonTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                // wait before the release is sent

                try {
                    // An interrupt cuts the wait short, and the release logic still runs
                    // afterwards.
                    Thread.sleep(gestureDelayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Only send button releases for applicable button confirmation single taps
                if (singleTapSent) {
                    // Sends the release, records the button, then clears the flag, so a later task
                    // from the same slot can't send a second release.
                    mStrategy.buttonRelease(buttonInfoToSend.device, buttonInfoToSend.button);
                    mUsedButtonSet.add(buttonInfoToSend.button);
                    singleTapSent = false;
                }
            }
        }
    }

    /*
    e.g. "#TWEAK,5,1,19,21,16,My Engraving"
     */
    private final static String TELNET_COMMAND_TWEAK_ENGRAVING = "1,19,";

    /**
     * Builds and sends an engraving change. The command is #TWEAK, then the parent device's
     * integration ID, then 1,19, the component ID, the escaped engraving's byte length, and the
     * engraving. Example: integration ID 5, component 21 and engraving " My Lamp " give My%20Lamp,
     * which is 9 bytes, so the command is #TWEAK,5,1,19,21,9,My%20Lamp. The button's parent must
     * be a Device.
     */
    public static int sendEngravingTweakCommand(Button b) {
        String command = "#TWEAK,";
        command += ((Device) b.getParent()).getIntegrationId() + "," + TELNET_COMMAND_TWEAK_ENGRAVING +
                b.getComponentID() + ",";
        String name = formatEngravingForTelnet(b.getEngraving());
        // Counts bytes in the platform default charset, not characters, so a multi-byte character
        // adds more than one.
        int size = name.getBytes().length;
        command += size + "," + name;

        return TelnetManager.getInstance()
                .sendTweakCommandWithSafeCheck(command, EditObjectType.Keypad);
    }

    /*
     * Companion method for sendEngravingTweakCommand: escapes commas, quotes and spaces.
     */
    private static String formatEngravingForTelnet(String engraving) {
        // Trims the text, then replaces commas, double quotes and spaces with percent codes, so a
        // comma in the engraving doesn't split the command's fields. Other characters pass
        // unchanged.
        return engraving.trim().replace(",", "%2C").replace("\"", "%22").replace(" ", "%20");
    }

    /**
     * Sends #DEVICE,<id>,0,7,<scene>; for example, id 12 and scene 3 give #DEVICE,12,0,7,3.
     */
    public static void setGrafikEyeScene(int id, int scene) {
        String command = "#DEVICE," + id + ",0,7," + scene;
        TelnetManager.getInstance().sendCommands(command);
    }

    /**
     * Returns the live set, not a copy, so callers see later additions and can change it.
     */
    public Set<Button> getUsedButtons() {
        return mUsedButtonSet;
    }

    /**
     * Resets a chevron to hidden, untagged and without a click listener, so chevrons from an
     * earlier page or state don't linger.
     */
    private void setInitialStateForChevron(android.widget.Button chevronButton) {
        if (chevronButton != null) { // if chevron defined
            chevronButton.setOnClickListener(null);
            chevronButton.setTag(null);
            chevronButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every chevron, then, only while GUIManager reports level editing, shows a chevron
     * beside each visible slot whose button qualifies. On a homeowner keypad every visible slot
     * qualifies; otherwise only tweakable buttons do, and only when keypad tweaking is enabled.
     * Slots replaced by raise/lower images are GONE and never get one.
     */
    public void handleChevronVisibility() {
        android.widget.Button[] buttons = {button1, button2, button3, button4, button5, button6, button7};

        setInitialStateForChevron(button1Chevron);
        setInitialStateForChevron(button2Chevron);
        setInitialStateForChevron(button3Chevron);
        setInitialStateForChevron(button4Chevron);
        setInitialStateForChevron(button5Chevron);
        setInitialStateForChevron(button6Chevron);
        setInitialStateForChevron(button7Chevron);

        if (GUIManager.getInstance().getLevelEditingState()) {
            boolean isKeypadButtonTweakable = SystemManager.getInstance().isKeypadTweakableEnabled();

            for (int i = 0; i < buttons.length; i++) {
                // Only slots a layout showed are VISIBLE, and both button setups tag those slots
                // with a ButtonInfo.
                if (buttons[i] != null && buttons[i].getVisibility() == View.VISIBLE) {
                    boolean showChevron = false;
                    ButtonInfo buttonInfo = (ButtonInfo) buttons[i].getTag();

                    // mDevice must be set here, because it is read for every visible slot.
                    if (mDevice.isHomeownerKeypad() || (isKeypadButtonTweakable && buttonInfo.getButton().isButtonTweakable()))
                        showChevron = true;

                    if (showChevron) {
                        View chevronView = null;
                        switch (i) {
                            case 0:
                                chevronView = button1Chevron;
                                break;
                            case 1:
                                chevronView = button2Chevron;
                                break;
                            case 2:
                                chevronView = button3Chevron;
                                break;
                            case 3:
                                chevronView = button4Chevron;
                                break;
                            case 4:
                                chevronView = button5Chevron;
                                break;
                            case 5:
                                chevronView = button6Chevron;
                                break;
                            case 6:
                                chevronView = button7Chevron;
                                break;
                        }

                        // The chevron carries the same ButtonInfo as its slot, which the click
                        // listener reads. On phones it also gets the chevron drawable.
                        if (chevronView != null) {
                            chevronView.setOnClickListener(chevronClickListener);
                            chevronView.setTag(buttonInfo);
                            chevronView.setVisibility(View.VISIBLE);
                            chevronView.setEnabled(true);
                            if (!GUIGlobalSettings.isTablet())
                                chevronView.setBackgroundResource(R.drawable.chevron_keypad);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the editor for the chevron's button, unless the keypad is locked or the button isn't
     * editable; each of those cases shows a message instead. Until the edit-mode warning has been
     * accepted, a dialog shows it first; either answer is stored and the editor still opens.
     */
    private final View.OnClickListener chevronClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Object tag = view.getTag();
            if (tag != null) {
                if (tag instanceof ButtonInfo) {
                    final ButtonInfo buttonInfo = (ButtonInfo) tag;
                    final Button button = buttonInfo.getButton();
                    final Device keypad = (Device) button.getParent();
                    // The keypad is the button's parent, which must be a Device.
                    if (keypad.isLocked()) { // Keypad programming is locked
                        GUIHelper.makeGenericDialogWindow(mContext,
                                mContext.getResources().getString(R.string.keypad_locked_no_editing_message));
                    } else if (!button.isButtonEditable()) { // Button isn't editable
                        GUIHelper.makeGenericDialogWindow(mContext,
                                mContext.getResources().getString(
                                        R.string.cannot_edit_button_programming_warning));
                    } else {
                        if (!GUIManager.getInstance().getEditorWarningAccepted(mContext)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(R.string.edit_mode);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    GUIManager.getInstance().setEditorWarningAccepted(true, mContext);
                                    openKeypadButtonEditor(button);
                                }
                            });
                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    GUIManager.getInstance().setEditorWarningAccepted(false, mContext);
                                    openKeypadButtonEditor(button);
                                }
                            });

                            builder.setMessage(R.string.edit_mode_warning_message);
                            builder.create().show();
                        } else {
                            openKeypadButtonEditor(button);
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens the level editor for a button, setting live editing first. Phones start an activity:
     * GUILevelEditor for HWI systems, GUILevelEditorEXTREME for others. Tablets start the tablet
     * activity for HWI systems, or otherwise swap a LevelEditorFragment into the host's container.
     * Tweaking always starts before the editor is shown.
     */
    private void openKeypadButtonEditor(Button button) {
        ProcessorSystem system = null;
        // If the system isn't loaded, system stays null, which selects the non-HWI editors below.
        try {
            system = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }
        BuilderManager.getInstance().setLiveEditingEnabled(isLiveEditingEnabled(system));

        if (!GUIGlobalSettings.isTablet()) {
            TweakingStrategy tweakingStrategy = (TweakingStrategy) StrategyStore
                    .getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
            tweakingStrategy.startTweaking(button, mContext);
            BuilderManager.getInstance().setCurrentUIHost(mBuilderUIHost);
            BuilderManager.getInstance().setCurrentButton(button);
            Intent intent;
            if (system != null && system.getSystemType() == SystemType.HWI) {
                intent = new Intent(mContext, GUILevelEditor.class);
            } else {
                intent = new Intent(mContext, GUILevelEditorEXTREME.class);
            }
            // NEW_TASK allows the activity to be started from a context that isn't an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // The transition call needs mContext to be an Activity.
            GUIActivityTransition.overridePendingTransitionTop((Activity) mContext);
        } else {
            BuilderManager.getInstance().setCurrentButton(button);
            TweakingStrategy tweakingStrategy = (TweakingStrategy) StrategyStore
                    .getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL);
            tweakingStrategy.startTweaking(button, mContext);

            // The tablet HWI path resets the current area and builds the area list for this button
            // before the tablet editor starts.
            if (system != null && system.getSystemType() == SystemType.HWI) {
                LevelEditingManager.getInstance().setCurrentArea(null);
                LevelEditingManager.getInstance().setUpAreas(button);
                Intent intent = new Intent(mContext, GUILevelEditorTablet.class);
                mContext.startActivity(intent);
                GUIActivityTransition.overridePendingTransitionTop((Activity) mContext);
            } else {
                ((android.widget.Button) ((Activity) mContext).findViewById(R.id.tweaker_button))
                        .setVisibility(View.GONE);
                // Non-HWI tablet path: the tweaker button is hidden, and the fragment replaces
                // whatever is in the host's container. It goes on the back stack, so Back returns
                // to the keypad. This path needs mBuilderUIHost to be non-null.
                Fragment frag = new LevelEditorFragment();
                BuilderManager.getInstance().setCurrentUIHost(mBuilderUIHost);
                FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                ft.replace(mBuilderUIHost.getFragmentContainerID(), frag);
                ft.addToBackStack("editor fragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        }
    }

    /**
     * && binds first, so live editing is on for a loaded HWI system, and otherwise only when the
     * live_editing_enabled preference is true.
     */
    private boolean isLiveEditingEnabled(ProcessorSystem system) {
        return (system != null && (system.getSystemType() == SystemType.HWI) ||
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean("com.dradalor.lutronhome.live_editing_enabled", false));
    }

    /**
     * CCT systems label a device with its own name, others with its parent's name. If no system is
     * loaded, the result is empty.
     */
    public static String getDeviceNameText(Device child) {
        String s = "";

        try {
            if (SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.CCT) {

                s = child.getName();
            } else {

                s = child.getParent().getName();
            }
        } catch (SystemNotLoadedException e) {
        }

        return s;
    }

    /**
     * Returns keypad devices that have at least one button; a null group or device list gives an
     * empty list.
     */
    public static DevicesList getTheKeypads(DeviceGroup group) {
        DevicesList out = new DevicesList();

        if (group != null) {
            DevicesList list = group.getDevices();

            if (list != null) {
                for (Device d : list) {
                    if ((d.isKeypad()) && (!d.getButtons().isEmpty())) {

                        out.add(d);
                    }
                }
            }
        }

        return out;
    }

    /**
     * Returns devices flagged as integration-button devices; a null group or device list gives an
     * empty list.
     */
    public static DevicesList getIntegrationButtonDevice(DeviceGroup group) {
        DevicesList out = new DevicesList();

        if (group != null) {

            DevicesList list = group.getDevices();
            if (list != null) {
                for (Device d : list) {
                    if (d.isIntegrationButtonsDevice()) {
                        out.add(d);
                    }
                }
            }
        }

        return out;
    }

    /**
     * Returns the number of pages (columns) a device needs, 1 unless a family case says otherwise.
     * For the five families that call numberOfPagesNeeded, it also refreshes the static flags
     * their layouts read, so call it for the device about to be shown.
     */
    public static int getNumberOfColumns(Device device) {
        int firstPageOfDevice = 0;
        switch (device.getDeviceFamily()) {
            case QSG:
                // QSG is decided by button count: 5, 10 and 15 buttons give 1, 2 and 3 pages, and
                // any other count gives 4.
                switch (device.getButtons().size()) {
                    case 5:
                        firstPageOfDevice = 1;
                        break;
                    case 10:
                        firstPageOfDevice = 2;
                        break;
                    case 15:
                        firstPageOfDevice = 3;
                        break;
                    default:
                        firstPageOfDevice = 4;
                }
                break;
            case PALLADIOM:
            case TABLETOPSEETOUCH:
            case LEGACY_WALLSEETOUCH:
            case INTERNATIONALSEETOUCH:
            case LEGACY_INTERNATIONALSEETOUCH:
                firstPageOfDevice = KeypadControlHelper.numberOfPagesNeeded(device);
                break;

            case ARCHITECTUAL_SLIM_BUTTON:
                // Three pages, unless the model equals HWI-KP5 or HWI-KP10 exactly, which give 2.
                firstPageOfDevice = (!((HWIDevice) device).getModel().equals(ARCHITECTURAL_5SLIMBUTTON_KEYPAD_STRING)) && (!((HWIDevice) device).getModel().equals(ARCHITECTURAL_10SLIMBUTTON_KEYPAD_STRING)) ? 3 : 2;
                break;

            case LEGACY_ARCHITECTUAL_SLIM_BUTTON:
                // Seven or 12 buttons give 2 pages, 17 give 3, and any other count gives 1.
                switch (device.getButtons().size()) {
                    case 7:
                    case 12:
                        firstPageOfDevice = 2;
                        break;
                    case 17:
                        firstPageOfDevice = 3;
                        break;
                    default:
                        firstPageOfDevice = 1;
                }
                break;

            case DESIGNER_SLIM_BUTTON:
                // One page if the model contains 5, otherwise 2.
                firstPageOfDevice = ((HWIDevice) device).getModel().contains(FIVE_STRING) ? 1 : 2;
                break;

            case HWI_TABLETOP:
                // A model containing 15 gives 3 pages; otherwise KP-A or KP-C gives 2, and
                // anything else 3.
                firstPageOfDevice = ((HWIDevice) device).getModel().contains(FIFTEEN_STRING) ? 3 :
                        ((((HWIDevice) device).getModel().contains(TT_NO_RL_A_STRING) || ((HWIDevice) device).getModel().contains(TT_NO_RL_C_STRING)) ? 2 : 3);
                break;

            case LARGE_BUTTON:
                // HWI-2B gives 1 page, LB6 gives 2, and other models 3.
                firstPageOfDevice = ((HWIDevice) device).getModel().contains(LARGE_TWO_BUTTON_KEYPAD_STRING) ? 1 :
                        (((HWIDevice) device).getModel().contains(LARGE_BUTTON_SIX_KEYPAD_STRING) ? 2 : 3);
                break;

            case WEBONLY:
                String model = ((HWIDevice) device).getModel();
                // Exact match: the two-column name gives 2 pages, the one-column name 1, and any
                // other model 3.
                switch (model) {
                    case WEB_ONLY_TWO_COLUMN_STRING:
                        firstPageOfDevice = 2;
                        break;
                    case WEB_ONLY_ONE_COLUMN_STRING:
                        firstPageOfDevice = 1;
                        break;
                    default:
                        firstPageOfDevice = 3;
                        break;
                }
                break;

            case BANG_AND_OLUFSEN:
                // An 8 in the model name gives 2 pages, otherwise 1; the European case below uses
                // the same rule.
                firstPageOfDevice = ((HWIDevice) device).getModel().contains(EIGHT_STRING) ? 2 : 1;
                break;

            case LEGACY_BANG_AND_OLUFSEN:
                firstPageOfDevice = 1;
                break;

            case EUROPEAN:
                firstPageOfDevice = ((HWIDevice) device).getModel().contains(EIGHT_STRING) ? 2 : 1;
                break;

            case HWI_INTERNATIONALSEETOUCH:
                String modelName = ((HWIDevice) device).getModel();

                // Names with 2B, 3B or 5B give 1 page, others 2.
                firstPageOfDevice = modelName.contains(HWI_INTERNATIONAL_2B_SEETOUCH_STRING) ||
                        modelName.contains(HWI_INTERNATIONAL_3B_SEETOUCH_STRING) ||
                        modelName.contains(HWI_INTERNATIONAL_5B_SEETOUCH_STRING) ? 1 : 2;
                break;
            case INTEGRATIONBUTTONS:

                // Counts programmed buttons, or all buttons when the preference is set, using the
                // global context because this method is static.
                int numProgrammedButtons = 0;

                boolean shouldShowUnprogrammedIntegrationButtons = PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings
                        .getContext()).getBoolean("com.dradalor.lutronhome.show_unprogrammed_integration_buttons", false);

                if (!shouldShowUnprogrammedIntegrationButtons) {

                    numProgrammedButtons = device.getProgrammedButtons().size();
                } else {

                    numProgrammedButtons = device.getButtons().size();
                }

                if (numProgrammedButtons > 0) {
                    // Seven buttons per page, rounded up: 7 gives 1, 8 gives 2 and 15 gives 3.
                    // Zero buttons leave 0 pages.
                    firstPageOfDevice = ((numProgrammedButtons - 1) / 7) + 1;
                }
                break;
            default:
                firstPageOfDevice = 1;
        }
        return firstPageOfDevice;
    }
}
