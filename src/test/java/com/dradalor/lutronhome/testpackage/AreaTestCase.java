package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDOList;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.Zone;

import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * Covers adding and setting scenes, zones, shade groups, device groups and child areas on an Area.
 */
public class AreaTestCase extends TestCase {

    private Area testAreaObject;
    
    public AreaTestCase(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        testAreaObject = new Area(null, "Test Area");
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    //Checks to see if the Area Domain Object is not broken and exists.
    public void testAreaNotNull(){
        assertNotNull(testAreaObject);
    }
    
    //Checks for the proper spelling of the assigned name to the Area Object.
    public void testAreaForName()
    {
        // toString is expected to return the area's name.
        assertEquals("Test Area", testAreaObject.toString());
    }

    //Check to see if the scene is being added to the Area Object properly. 
    public void testSceneInArea()
    {
        Scene testSceneObj = new Scene(testAreaObject, "SampleSceneObj");
        ArrayList<Scene> sceneList = new ArrayList<Scene>();
        sceneList.add(testSceneObj);
        assertNotNull(sceneList);
        testAreaObject.setScenes(sceneList);
        assertNotNull(testAreaObject.getScenes());
        assertEquals("SampleSceneObj", testAreaObject.getScenes().get(0).getName());
        Scene testSceneObj1 = new Scene(testAreaObject, "SampleSceneObj1");
        testAreaObject.addScene(testSceneObj1);
        // addScene appends to the list given to setScenes, so the count goes from 1 to 2.
        assertEquals(2,testAreaObject.getScenes().size());
    }
    
    //Check to see if the zones are being added to the Area Object properly. 
    public void testZonesInArea()
    {
        Zone zoneObj = new Zone(testAreaObject, "SampleZoneObj");
        // The same name is used twice on purpose; both zones must still be kept, so zones are not
        // merged by name.
        Zone zoneObj1 = new Zone(testAreaObject, "SampleZoneObj");
        
        // The output type decides the split: the incandescent zone counts as a light and the
        // system shade as a shade.
        zoneObj.setOutputType(DradalorConstant.LoadTypes.INC);
        zoneObj1.setOutputType(DradalorConstant.LoadTypes.SYSTEM_SHADE);
        
        testAreaObject.addZone(zoneObj);
        testAreaObject.addZone(zoneObj1);
        
        // Every zone counts in getZones, and each also lands in exactly one of lights or shades.
        assertEquals(2,testAreaObject.getZones().size());
        assertEquals(1,testAreaObject.getShades().size());
        assertEquals(1,testAreaObject.getLights().size());
        assertEquals(true, testAreaObject.hasLights());
        assertEquals(true, testAreaObject.hasShades());
        assertEquals(1, testAreaObject.getNumberOfShadesInArea());
        assertEquals(1, testAreaObject.getNumberOfLightsInArea());
    }
    
  //Check to see if the ShadeGroup is being added to the Area Object properly. 
    public void testShadeGroupsInArea()
    {
        ShadeGroup shadeGroupObj = new ShadeGroup(testAreaObject, "TestShadeGroup ");
        testAreaObject.addShadeGroup(shadeGroupObj);
        assertEquals(1,testAreaObject.getShadeGroups().size());
    }
    
  //Check to see if the DeviceGroup is being added to the Area Object properly. 
    public void testDeviceGroupInArea()
    {
        DeviceGroup deviceGroupArea = new DeviceGroup(testAreaObject, "SampleDeviceGroup");
        Device deviceObj = new Device(deviceGroupArea, "SampleDevice");
        Button button = new Button(deviceObj, "Button");
        // A keypad device with one button, so the group counts as one group with keypads.
        deviceObj.setDeviceType(DradalorConstant.DeviceTypes.SEETOUCH_KEYPAD);
        deviceObj.setIntegrationId(1);
        deviceObj.addButton(button);
        deviceGroupArea.addDevice(deviceObj);
        
        testAreaObject.addDeviceGroup(deviceGroupArea);
        int deviceCount = testAreaObject.getNumberOfDeviceGroupsWithKeypads();
        assertEquals(1,deviceCount);
        assertNotNull(testAreaObject.getDeviceGroups());

    }
    
    //Check to see if the Project is reported as the parent type of an Area created under it. 
    public void testParentDoType(){
        // Uses the shared Project instance, so state from other tests that touch it can be present
        // here.
        Project sampleProject = Project.getInstance();
        Area childAreaObj = new Area ( sampleProject, "ChildArea");
        // The parent type comes from the object passed to the constructor.
        assertEquals(DradalorObjectType.Project, childAreaObj.getParentObjectType());
    }
    
    //Check to see if the Area Objects are being set properly.
    public void testAreaCollectionSetter(){
        Area areaObj1 = new Area(testAreaObject, "Area Obj 1");
        Area areaObj2 = new Area(testAreaObject, "Area Obj 2");
        Area areaObj3 = new Area(testAreaObject, "Area Obj 3");
        
        DradalorDOList<Area> areaList = new DradalorDOList<Area>();
        areaList.add(areaObj1);
        areaList.add(areaObj2);
        areaList.add(areaObj3);
        
        testAreaObject.setAreas(areaList);
        
        assertNotNull(testAreaObject.getAreas());
        assertEquals(3,testAreaObject.getAreas().size());
    }
    
    //Test case to Check to see if the Lights and Shades are being set properly.
    public void testZoneCollectionSetter(){
        Zone zoneObj1 = new Zone(testAreaObject, "Zone Obj 1");
        Zone zoneObj2 = new Zone(testAreaObject, "Zone Obj 2");
        Zone zoneObj3 = new Zone(testAreaObject, "Zone Obj 3");
        
        DradalorDOList<Zone> zonesList = new DradalorDOList<Zone>();
        zonesList.add(zoneObj1);
        zonesList.add(zoneObj2);
        zonesList.add(zoneObj3);
        
        // The same list is given to both lights and shades; each setter is only checked for its
        // size, not for the zones' output types.
        testAreaObject.setLights(zonesList);
        
        assertNotNull(testAreaObject.getLights());
        assertEquals(3,testAreaObject.getLights().size());
        
        testAreaObject.setShades(zonesList);
        
        assertNotNull(testAreaObject.getShades());
        assertEquals(3,testAreaObject.getShades().size());
    }
    
    //Test case to Check to see if ShadeGroups are being set properly.
    public void testShadeGroupCollectionSetter(){
        ShadeGroup shadeGroupObj1 = new ShadeGroup(testAreaObject, "ShadeGroup Obj 1");
        ShadeGroup shadeGroupObj2 = new ShadeGroup(testAreaObject, "ShadeGroup Obj 2");
        ShadeGroup shadeGroupObj3 = new ShadeGroup(testAreaObject, "ShadeGroup Obj 3");
        // Shade groups are held in a list of Zone, so a ShadeGroup is stored as a Zone here.
        DradalorDOList<Zone> shadeGroupList = new DradalorDOList<Zone>();
        shadeGroupList.add(shadeGroupObj1);
        shadeGroupList.add(shadeGroupObj2);
        shadeGroupList.add(shadeGroupObj3);
        
        testAreaObject.setShadesGroups(shadeGroupList);
        
        assertNotNull(testAreaObject.getShadeGroups());
        assertEquals(3,testAreaObject.getShadeGroups().size());
    }
    
    //Test case to Check to see if the DeviceGroup objects are being set properly.
    public void testDeviceGroupCollectionSetter(){
        DeviceGroup deviceGroupObj1 = new DeviceGroup(testAreaObject, "DeviceGroup Obj 1");
        DeviceGroup deviceGroupObj2 = new DeviceGroup(testAreaObject, "DeviceGroup Obj 2");
        DeviceGroup deviceGroupObj3 = new DeviceGroup(testAreaObject, "DeviceGroup Obj 3");
        
        DradalorDOList<DeviceGroup> deviceGroupList = new DradalorDOList<DeviceGroup>();
        deviceGroupList.add(deviceGroupObj1);
        deviceGroupList.add(deviceGroupObj2);
        deviceGroupList.add(deviceGroupObj3);
        
        // Setting replaces the device groups with these three, so the count is 3.
        testAreaObject.setDeviceGroups(deviceGroupList);
        assertNotNull(testAreaObject.getDeviceGroups());
        assertEquals(3, testAreaObject.getDeviceGroups().size());
    }

}
