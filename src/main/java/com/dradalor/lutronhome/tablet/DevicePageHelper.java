/*
 * Builds the ViewPager pages that show keypad devices as columns of buttons, and keeps per-page
 * records so that each page's resources can be released later. setDevices must run before any page
 * is requested, because it builds mPageToDevice, which holds one entry for each column of each
 * device. getViewForPage finds the device through getDeviceForPage and fills the inflated layout
 * with KeypadColumn views through addColumns. It then files the columns, the integration id and a
 * security listener under the page number. The cleanup overloads use those records to unregister
 * columns from TelnetManager and listeners from devices, and toggleChevronVisibility, queryLEDs
 * and getUsedButtons walk the same receiver map.
 */
package com.dradalor.lutronhome.tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.DradalorSparseArray;
import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.KeypadControlHelper;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.SimpleSecurityUpdateListener;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceFamily;
import com.dradalor.lutronhome.model.DevicesList;
import com.dradalor.lutronhome.model.DradalorSecurityObject;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadEnum;
import com.dradalor.lutronhome.tablet.hg.favkeypads.FavoriteKeypadHelper;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A subclass of ViewPagerHelper that displays multiple buttons on a page for the tablet version of the app
 * 
 *
 */
public class DevicePageHelper extends ViewPagerHelper {

  /**
   * Stays null until setDevices runs; getDeviceForPage returns null while it is null or empty.
   */
  protected DevicesList mDevicesToBeShown = null;
  private FavoriteKeypadEnum mFavoriteKeypadEnum;
  private BuilderConstant.BuilderUiHost mBuilderUIHost;

  /**
   * A map table between pages in ViewPager and the corresponding keypads. Since each keypad column has its own page, we need this
   * 1-to-N relationship:
   * Pages for Column 1 of keypad 0
   * Pages for Column 2 of keypad 0
   * Pages for Column 3 of keypad 0
   * Pages for Column 1 of keypad 1
   * Pages for Column 2 of keypad 1
   * Pages for Column 1 of keypad 2, etc
   */
  private ArrayList<Integer> mPageToDevice;
  /**
   * Only integration-button devices on tablets read this value, to split their columns over
   * several pages, so it must be set before those pages are built.
   */
  private int mColumnsPerPage = 0;
  
  /**
   * Holds the KeypadColumn views built for each page, keyed by page number, so they can be
   * unregistered from TelnetManager.
   */
  private final DradalorSparseArray<ArrayList<LEDUpdateReceiver>> mReceivers;
  /**
   * Holds the listener registered on each page's device, keyed by page number, so the same
   * instance can be removed later.
   */
  private final DradalorSparseArray<DradalorSecurityObject.SecurityUpdateListener> mSecurityListeners;
  private final DradalorSparseArray<Integer> mDevice;  
  
  public DevicePageHelper(Context context) {
    setContext(context);
    mReceivers = new DradalorSparseArray<>();
    mSecurityListeners = new DradalorSparseArray<>();
    mDevice = new DradalorSparseArray<>();
  }

  /**
   * The builder host is handed to every KeypadColumn; with the one-argument constructor it stays
   * null.
   */
  public DevicePageHelper(Context context, BuilderConstant.BuilderUiHost builderUiHost) {
    this(context);
    mBuilderUIHost = builderUiHost;
  }
  
  @Override
  public View getViewForPage(int pageNumber) {
    // Gathers every column built for this page; it is stored under the page number once the page
    // is filled.
    ArrayList<LEDUpdateReceiver> receivers = new ArrayList<>();

    Device childDevice = getDeviceForPage(pageNumber);

    ViewGroup pageLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_page_layout, null);
    TextView deviceNameView = (TextView)pageLayout.findViewById(R.id.device_name_text);

    // With no device for the page, the bare inflated layout is returned and nothing is recorded
    // for it.
    if (childDevice != null) {
      // The name field is shown only on tablets outside the home glance favorite keypad; the area name is
      // prefixed when the whole home is being shown.
      if(mFavoriteKeypadEnum != FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD && GUIGlobalSettings.isTablet()){
        String deviceName = KeypadControlHelper.getDeviceNameText(childDevice);
        if(((mFavoriteKeypadEnum == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD_EDITING_SCREEN
                && FavoriteKeypadHelper.getInstance().getCurrentArea().isWholeHome())
                || (GUIManager.getInstance().getLastStateObject() instanceof  Area
                && ((Area)GUIManager.getInstance().getLastStateObject()).isWholeHome()))){
          // The area name is taken from the device's grandparent in the model tree.
          String areaName = childDevice.getParent().getParent().getName();
          deviceNameView.setText(areaName + " > " + deviceName);
        }else{
          deviceNameView.setText(deviceName);
        }
      } else{
        deviceNameView.setVisibility(View.GONE);
      }

      LinearLayout deviceLayout = (LinearLayout) pageLayout.findViewById(R.id.pagesView);
      // For easy even-width handling, we'll just define the sum of the weights
      // to be 1... Since the number of columns won't be too big, using this
      // fractional representation is okay:
      deviceLayout.setWeightSum(1);
      // One params object is shared by every column on the page; each branch that sets the weight
      // to 1/columns makes the columns' weights sum to the weight sum of 1, so they share the
      // width evenly.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);


      // These families always put all their columns on one page, each keeping the default weight
      // of 1.
      if ((childDevice.getDeviceFamily() == DeviceFamily.WALLSEETOUCH) || (childDevice.getDeviceFamily() == DeviceFamily.PICOCONTROL)
              || (childDevice.getDeviceFamily() == DeviceFamily.HWI_SEETOUCH) || (childDevice.getDeviceFamily() == DeviceFamily.SIGNATURE_SERIES)
              ||(childDevice.getDeviceFamily() == DeviceFamily.ARCHITRAVE) || (childDevice.getDeviceFamily() == DeviceFamily.LEGACY_ARCHITRAVE)
              ||(childDevice.getDeviceFamily() == DeviceFamily.HOMEOWNER)) {
        addColumns(deviceLayout, childDevice, receivers, params, getContext());
      } else if ((childDevice.getDeviceFamily() == DeviceFamily.TABLETOPSEETOUCH) || (childDevice.getDeviceFamily() == DeviceFamily.QSG)
              || (childDevice.getDeviceFamily() == DeviceFamily.INTERNATIONALSEETOUCH) || (childDevice.getDeviceFamily() == DeviceFamily.PALLADIOM)
              || (childDevice.getDeviceFamily() == DeviceFamily.LEGACY_INTERNATIONALSEETOUCH) || (childDevice.getDeviceFamily() == DeviceFamily.LEGACY_WALLSEETOUCH)
              || (childDevice.getDeviceFamily() == DeviceFamily.HWI_INTERNATIONALSEETOUCH) || (childDevice.getDeviceFamily() == DeviceFamily.ARCHITECTUAL_SLIM_BUTTON)
              || (childDevice.getDeviceFamily() == DeviceFamily.LEGACY_ARCHITECTUAL_SLIM_BUTTON) || (childDevice.getDeviceFamily() == DeviceFamily.DESIGNER_SLIM_BUTTON)
              || (childDevice.getDeviceFamily() == DeviceFamily.HWI_TABLETOP) || (childDevice.getDeviceFamily() == DeviceFamily.LARGE_BUTTON)
              || (childDevice.getDeviceFamily() == DeviceFamily.WEBONLY) || (childDevice.getDeviceFamily() == DeviceFamily.BANG_AND_OLUFSEN)
              || (childDevice.getDeviceFamily() == DeviceFamily.LEGACY_BANG_AND_OLUFSEN) || (childDevice.getDeviceFamily() == DeviceFamily.EUROPEAN)
              || (childDevice.getDeviceFamily() == DeviceFamily.INTEGRATIONBUTTONS)) {
        if (childDevice.getDeviceFamily() == DeviceFamily.INTEGRATIONBUTTONS && GUIGlobalSettings.isTablet()){
          int totalColumns = KeypadControlHelper.getNumberOfColumns(childDevice);
          // Shows the columns left from this page onward, capped at mColumnsPerPage; for example,
          // 7 columns at 3 per page gives columns 0-2 on page 0, 3-5 on page 1, and 7 - 6 = 1
          // column (column 6) on page 2.
          int columnsCount = totalColumns - (mColumnsPerPage * pageNumber);
          if (columnsCount > mColumnsPerPage) {
            columnsCount = mColumnsPerPage;
          }
          params.weight = 1/(float)columnsCount;
          for(int columnPos = 0; columnPos < columnsCount; columnPos ++) {
            addColumns(deviceLayout, childDevice, receivers, params, (mColumnsPerPage * pageNumber) + columnPos, getContext());
          }
        } else {
          // On phones and in the home glance keypad, each page shows one column, so the column
          // index is the page number minus the first page that maps to this device.
          if (! GUIGlobalSettings.isTablet() || mFavoriteKeypadEnum == FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD) {
            int columnNumber = -1;
            for(int i = 0; i < mPageToDevice.size(); i++){
              // For example, with mPageToDevice = [0,0,0,1,1], page 4 belongs to device 1, whose
              // first page is 3, so column 1 is shown; if nothing matches, -1 makes addColumns add
              // every column.
              if(mPageToDevice.get(i) == mDevicesToBeShown.indexOf(childDevice)) {
                columnNumber = pageNumber - i;
                break;
              }
            }
            addColumns(deviceLayout, childDevice, receivers, params, columnNumber, getContext());
          } else {
            // On tablets, the other families show every column on one page with equal weights.
            params.weight = 1/(float)KeypadControlHelper.getNumberOfColumns(childDevice);
            addColumns(deviceLayout, childDevice, receivers, params, getContext());
          }
        }
      }
      mReceivers.put(pageNumber, receivers);
      mDevice.put(pageNumber, childDevice.getIntegrationId());
      // creating a listener to refresh our page if security is updated
      DradalorSecurityObject.SecurityUpdateListener listener = new SimpleSecurityUpdateListener(pageLayout, pageLayout.findViewById(R.id.locked_text));
      mSecurityListeners.put(pageNumber, listener);
      childDevice.addSecurityUpdateListener(listener);
      // Added a tag so that we can reference the device later!
      pageLayout.setTag(childDevice);
    }
    return pageLayout;
  }

  /**
   * Uses one of two indexing schemes: on tablets outside the home glance keypad, a non-integration
   * device gets one page, so the page number indexes the list directly; in every other case each
   * column has its own page and mPageToDevice maps the page to a device index.
   */
  private Device getDeviceForPage(int pageNumber) {
    Device device = null;
    if (!GeneralHelper.isCollectionNullOrEmpty(mDevicesToBeShown)) {
      if (mFavoriteKeypadEnum != FavoriteKeypadEnum.HOME_GLANCE_FAVORITE_KEYPAD && GUIGlobalSettings.isTablet()) {
        if(mDevicesToBeShown.get(0).isIntegrationButtonsDevice()){                      //We support only INTEGRATIONBUTTONS & Non INTEGRATIONBUTTONS case and not mixed case
          device = mDevicesToBeShown.get(mPageToDevice.get(pageNumber));
        } else {
          device = mDevicesToBeShown.get(pageNumber);
        }
      }  else {
        device = mDevicesToBeShown.get(mPageToDevice.get(pageNumber));
      }
    }
    return device;
  }


  /**
   * A specificColumn of -1 adds every column of the device; any other value adds only that column.
   * Each column is told its index and the total column count, and is recorded in receivers.
   */
  private void addColumns(LinearLayout parent, Device d, ArrayList<LEDUpdateReceiver> receivers,
                          LinearLayout.LayoutParams params, int specificColumn, Context context) {
    int columns = KeypadControlHelper.getNumberOfColumns(d);
    if (specificColumn == -1) {
      for (int i = 0; i < columns; i++) {
        KeypadColumn column = new KeypadColumn(context, mBuilderUIHost);
        column.setFavoriteKeypadEnum(mFavoriteKeypadEnum);
        column.setPropertiesForKeypad(i, columns, d);
        column.setLayoutParams(params);
        parent.addView(column);
        // Track all the receivers on this device page (which are the columns).
        receivers.add(column);
      }
    } else {
      KeypadColumn column = new KeypadColumn(context, mBuilderUIHost);
      column.setFavoriteKeypadEnum(mFavoriteKeypadEnum);
      column.setPropertiesForKeypad(specificColumn, columns, d);
      column.setLayoutParams(params);
      parent.addView(column);
      // Track all the receivers on this device page (which are the columns).
      receivers.add(column);
    }
  }

  /**
   * Adds all of the device's columns.
   */
  private void addColumns(LinearLayout parent, Device d, ArrayList<LEDUpdateReceiver> receivers,
                          LinearLayout.LayoutParams params, Context context) {
    addColumns(parent, d, receivers, params, -1, context);
  }

  /**
   * Finds the device through the tag set in getViewForPage; a page built without a device has no
   * tag, so its listener entry is left alone.
   */
  @Override
  public void cleanup(int pageNumber, View view) {
    super.cleanup(pageNumber, view);

    if (view != null) {
      Device dev = (Device)view.getTag();
      if (dev != null) {
        dev.removeSecurityUpdateListener(mSecurityListeners.get(pageNumber));
        mSecurityListeners.remove(pageNumber);
      }
    }
  }

  /**
   * Releases only the LED receivers of the page; the security listener is handled by the
   * two-argument overload.
   */
  @Override
  public void cleanup(int pageNumber) {
    if (mReceivers.size() != 0 && mReceivers.containsKey(pageNumber)) {
      ArrayList<LEDUpdateReceiver> retrievedArray = mReceivers.get(pageNumber);
      // As ArrayList can contain duplicates, we want to remove receivers based on index than casting to hashset for comparison.
      for (int index = 0; index < retrievedArray.size(); index++) {
          TelnetManager.getInstance().removeLEDUpdateReceiver(retrievedArray.get(index));
      }
      mReceivers.remove(pageNumber);
    }
  }

  /**
   * deviceList must not be null, because its size is read at once. For two devices with 3 and 2
   * columns, the mapping becomes [0,0,0,1,1], one entry for each column page.
   */
  public void setDevices(DevicesList deviceList) {
    mDevicesToBeShown = deviceList;
    // Rebuilding the mapping variable from pages to devices:
    mPageToDevice = new ArrayList<>();
    for (int i = 0; i < mDevicesToBeShown.size(); i++) {
      Device d = mDevicesToBeShown.get(i);
      int limit = KeypadControlHelper.getNumberOfColumns(d);
      for (int j = 0; j < limit; j++) {
        mPageToDevice.add(i);
      }
    }
  }

  /**
   * Finds each page's device again through getDeviceForPage, so the device list and mapping must
   * still match the pages when this runs.
   */
  @Override
  public void cleanup() {
    for (ArrayList<LEDUpdateReceiver> receivers : mReceivers.values()) {
      for (LEDUpdateReceiver rec : receivers) {
        TelnetManager.getInstance().removeLEDUpdateReceiver(rec);
      }
    }
    mReceivers.clear();
    // removing all the listeners
    for (int i = 0; i < mSecurityListeners.size(); i++) {
      int pageNumber = mSecurityListeners.keyAt(i);
      Device d = getDeviceForPage(pageNumber);
      if (d != null) {
        d.removeSecurityUpdateListener(mSecurityListeners.get(pageNumber));
      }
    }
    mSecurityListeners.clear();
  }

  /**
   * Flips the global level-editing state first, so each column then shows or hides its chevrons to
   * match the new state.
   */
  public void toggleChevronVisibility() {
    GUIManager.getInstance().toggleLevelEditingState();
    KeypadColumn column;
    for (ArrayList<LEDUpdateReceiver> devicePage : mReceivers.values()) {
      for (LEDUpdateReceiver rec : devicePage) {
        column = (KeypadColumn) rec;
        column.handleChevronVisibility();
      }
    }
  }

  /**
   * Read by getViewForPage, getDeviceForPage and every new column; it changes both the page count
   * scheme and the layout, so set it before pages are built.
   */
  public void setPagingForFavoriteKeypads(FavoriteKeypadEnum favoriteKeypadEnum) {
    mFavoriteKeypadEnum = favoriteKeypadEnum;
  }

  /**
   * Only columns on pages that are currently tracked send a query; pages already cleaned up are
   * skipped.
   */
  public void queryLEDs() {
    for (ArrayList<LEDUpdateReceiver> devicePage : mReceivers.values()) {
      for (LEDUpdateReceiver rec : devicePage) {
        rec.sendQueryCommand();
      }
    }
  }

  public void setColumnsPerPage(int columnsPerPage) {
    mColumnsPerPage = columnsPerPage;
  }

  /**
   * Collects the used buttons of every tracked column; the HashSet merges any button that appears
   * on more than one page.
   */
  public Set<Button> getUsedButtons() {

    Set<Button> buttonSet = new HashSet<>();
    ArrayList<LEDUpdateReceiver> buttonList = new ArrayList<>();
    for (ArrayList<LEDUpdateReceiver> list : mReceivers.values()) {
      buttonList.addAll(list);
    }
    KeypadColumn keypadColumn;
    for (LEDUpdateReceiver led : buttonList) {
      keypadColumn = (KeypadColumn) led;
      buttonSet.addAll(keypadColumn.getAllUsedButtons());
    }
    return buttonSet;
  }
}
