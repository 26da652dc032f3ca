/*
 * Tests loading the fixture's network document into a linked tree of network, devices, resources,
 * capabilities, attributes, zones, scenes and rules, where each child points back to its parent
 * and cross references resolve to the same objects. It also covers documents that fail to load,
 * attribute value accessors, and DataTypeFormatter lookups and type checks. capabilityOfCamera
 * returns a live part of a fresh document, so a test can break one field and hand the whole
 * document to addNetwork.
 */
package buzz.getcoco.iot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import org.junit.Test;

import java.time.Instant;

import static org.junit.Assert.*;

/**
 * Load a network document, read attribute values, look up wire types.
 */
public class NetworkTest {
    private final Fixture fixture = new Fixture();

    @Test
    public void loadsTheNetworkLinkedBothWays() {
        final Network network = fixture.network;
        // The client keeps the network under its id "net-1".
        assertSame(network, fixture.client.getNetworkMap().get("net-1"));
        assertEquals("Home", network.getName());
        assertEquals(Network.UserRole.OWNER, network.getUserRole());

        final Device camera = network.getDevice(1);
        assertSame(network, camera.getParent());
        assertEquals("Camera", camera.getName());
        assertEquals(PowerSource.MAINS, camera.getPowerSource());
        assertTrue(camera.isExtendable());
        assertArrayEquals(new int[]{0, 2}, camera.getProtocolSupported());
        assertSame(camera, fixture.camera.getParent());
        assertEquals(RadioProtocol.WIFI, fixture.camera.getProtocol());

        assertSame(fixture.camera, fixture.motor.getParent());
        assertEquals("Motor", fixture.motor.getName());
        // supports follows the commands the document lists for the capability: TILT is listed,
        // SET_PRESET is not.
        assertTrue(fixture.motor.supports(CapabilityMotorControl.CommandId.TILT));
        assertFalse(fixture.motor.supports(CapabilityMotorControl.CommandId.SET_PRESET));
        final Attribute speed = fixture.motor.getAttribute(CapabilityMotorControl.AttributeId.SPEED_RPM);
        assertSame(fixture.motor, speed.getParent());
        assertEquals(CapabilityMotorControl.AttributeId.SPEED_RPM, speed.getId());
        // 4294967295 is 2^32 - 1, beyond int range, so it must come back as a Long.
        assertEquals(4294967295L, speed.getCurrentValue());
        assertEquals(1L, speed.getMinValue());
        assertEquals(Long.MAX_VALUE, speed.getMaxReportingInterval());
        // Capabilities are built as their own subclasses, here CapabilityColor.
        assertTrue(network.getDevice(2).getResource("lamp").getCapability(CapabilityColor.ID) instanceof CapabilityColor);

        // Zone 1 claims the camera, while spare, claimed by no zone, lands in zone 0; both
        // resources report their zone as parent.
        final Zone hall = network.getZone(1);
        final Resource spare = network.getDevice(2).getResource("spare");
        assertSame(network, hall.getParent());
        assertTrue(hall.containsResource(fixture.camera));
        assertSame(hall, fixture.camera.getParentZone());
        assertTrue(network.getZone(0).containsResource(spare));
        assertSame(network.getZone(0), spare.getParentZone());

        final Scene scene = network.getScene(1);
        assertSame(network, scene.getParent());
        // Scene action 7 is rebuilt as a Pan with its parameters, and its capability resolves to
        // the same motor instance the fixture holds.
        final CapabilityMotorControl.Pan pan = (CapabilityMotorControl.Pan) scene.getResourceAction(7).getCommand();
        assertEquals(CapabilityMotorControl.PanDirection.RIGHT, pan.direction);
        assertEquals(30, pan.degree);
        assertSame(fixture.motor, scene.getResourceAction(7).getCapability());
        assertTrue(scene.getResourceAction(8).getCommand() instanceof CapabilityMotionSensing.Enable);

        final Rule rule = network.getRule(1);
        assertSame(network, rule.getParent());
        assertEquals("Night", rule.getName());
        // The rule's condition, schedule, resource action and scene action resolve to fixture
        // objects: the motion capability, a start 90 s after the epoch, SetSensitivity 70 and
        // scene 1 itself.
        final ResourceCondition condition = rule.getResourceConditions().get(0);
        assertSame(fixture.motion, condition.getParentCapability());
        assertEquals(ResourceCondition.OperatorType.EQUAL_TO, condition.getOperatorType());
        assertEquals(true, condition.getThresholdAttributeValue());
        assertEquals(Instant.ofEpochSecond(90), rule.getScheduleConditions().get(0).getStartTime());
        assertEquals(70, ((CapabilityMotionSensing.SetSensitivity) rule.getResourceActions().get(0).getCommand()).sensitivity);
        assertSame(scene, rule.getSceneActions().get(0));
    }

    @Test
    public void refusesAnAttributeWithoutIdAndAnUnknownCapability() {
        // Removing attributeId from motor control attribute 2 makes loading throw
        // JsonParseException.
        final JsonObject noAttributeId = Fixture.document();
        capabilityOfCamera(noAttributeId, "MOTOR_CONTROL").getAsJsonObject("attributeMap").getAsJsonObject("2").remove("attributeId");
        assertThrows(JsonParseException.class, () -> fixture.client.addNetwork(noAttributeId.toString()));

        final JsonObject unknownCapability = Fixture.document();
        // A capability id name that matches no capability throws IllegalArgumentException instead.
        capabilityOfCamera(unknownCapability, "MOTOR_CONTROL").addProperty("capabilityId", "TELEPORT");
        assertThrows(IllegalArgumentException.class, () -> fixture.client.addNetwork(unknownCapability.toString()));
    }

    @Test
    public void readsANetworkAgainAfterAFailedRead() {
        // A failed load must not block a later load of the same network id on the same client.
        final JsonObject broken = Fixture.document();
        capabilityOfCamera(broken, "MOTOR_CONTROL").getAsJsonObject("attributeMap").getAsJsonObject("2").remove("attributeId");
        assertThrows(JsonParseException.class, () -> fixture.client.addNetwork(broken.toString()));

        assertEquals("Camera", fixture.client.addNetwork(Fixture.document().toString()).getDevice(1).getName());
    }

    @Test
    public void readsAttributeValuesInTheirPromisedForms() {
        // Number array elements come back as Long, and getAsNumber gives null for an array
        // attribute.
        final Attribute presets = fixture.motor.getAttribute(CapabilityMotorControl.AttributeId.PRESET_POINT_ARR);
        assertEquals(20L, (long) presets.getElement(1));
        assertArrayEquals(new Number[]{10L, 20L}, presets.getAsNumberArr());
        assertEquals(5L, presets.getDefaultValue());
        assertEquals(DataTypeFormatter.SimpleDataType.NUMBER_ARR, presets.getDataType().toSimpleDataType());
        assertNull(presets.getAsNumber());

        final Capability power = fixture.network.getDevice(2).getResource("lamp").getCapability(CapabilityPowerLevels.ID);
        // assertEquals on Objects needs the exact boxed type: voltage must be a Double 3.3 and
        // level an Integer -7.
        assertEquals(3.3, power.getAttribute(CapabilityPowerLevels.AttributeId.VOLTAGE_MV).getAsNumber());
        assertEquals(-7, power.getAttribute(CapabilityPowerLevels.AttributeId.LEVEL_PCT).getAsNumber());
        final Attribute rgb = fixture.network.getDevice(2).getResource("lamp").getCapability(CapabilityColor.ID)
                .getAttribute(CapabilityColor.AttributeId.RGB);
        assertEquals(3L, (long) rgb.getElement(2));

        final Attribute recording = fixture.media.getAttribute(CapabilityMediaStreaming.AttributeId.REC_SUPPORTED_ARR);
        // getAsBooleanArr returns a copy: clearing the first flag leaves the next call's result at
        // {true, false}.
        final boolean[] flags = recording.getAsBooleanArr();
        flags[0] = false;
        assertArrayEquals(new boolean[]{true, false}, recording.getAsBooleanArr());
        // Asking a boolean array for numbers gives an empty array rather than null.
        assertEquals(0, recording.getAsNumberArr().length);
        assertEquals(true, recording.getElement(0));
        assertEquals("h264", fixture.media.getAttribute(CapabilityMediaStreaming.AttributeId.DESCRIPTOR).getAsString());
        assertEquals(true, fixture.motion.getAttribute(CapabilityMotionSensing.AttributeId.DETECTED_FLAG).getAsBoolean());
        // getElement on a non-array attribute gives null.
        assertNull(fixture.motion.getAttribute(CapabilityMotionSensing.AttributeId.DETECTED_FLAG).getElement(0));
        assertEquals(DataTypeFormatter.SimpleDataType.STRING, Attribute.DataType.JSON.toSimpleDataType());
        assertEquals(DataTypeFormatter.SimpleDataType.NUMBER, Attribute.DataType.FLOAT.toSimpleDataType());
    }

    @Test
    public void looksUpWireTypesAndChecksValues() {
        int entries = 0;
        // Walks each capability's attribute ids from 0 until getAttributeId returns null, checks
        // that each points back to its capability, and counts those DataTypeFormatter has a type
        // for, 116 in all.
        for (final Capability.CapabilityId capabilityId : Capability.CapabilityId.values())
            for (int i = 0; null != capabilityId.getAttributeId(i); i++) {
                assertSame(capabilityId, capabilityId.getAttributeId(i).getCapabilityId());
                entries += null == DataTypeFormatter.getSupposedDataType(capabilityId.getAttributeId(i)) ? 0 : 1;
            }
        assertEquals(116, entries);
        assertEquals(Attribute.DataType.UINT32, DataTypeFormatter.getSupposedDataType(CapabilityMotorControl.AttributeId.TRACK_REPEAT_COUNT));
        assertEquals(Attribute.DataType.BOOLEAN, DataTypeFormatter.getSupposedDataType(CapabilityMediaStreaming.AttributeId.RECORDING_IN_PROGRESS));
        assertNull(DataTypeFormatter.getSupposedDataType(CapabilityMotorControl.AttributeId.TRACK_DELAY_MS));

        // isOfDataType goes by the array's type, not its elements: Boolean[] matches BOOLEAN_ARR,
        // an Object[] of strings does not match STRING_ARR, float[] and Integer[] match NUMBER_ARR
        // and byte[] does not; a String and null match nothing tested.
        assertTrue(DataTypeFormatter.isOfDataType(300, DataTypeFormatter.SimpleDataType.NUMBER));
        assertFalse(DataTypeFormatter.isOfDataType("300", DataTypeFormatter.SimpleDataType.NUMBER));
        assertFalse(DataTypeFormatter.isOfDataType(null, DataTypeFormatter.SimpleDataType.STRING));
        assertTrue(DataTypeFormatter.isOfDataType(new Boolean[]{true}, DataTypeFormatter.SimpleDataType.BOOLEAN_ARR));
        assertFalse(DataTypeFormatter.isOfDataType(new Object[]{"a"}, DataTypeFormatter.SimpleDataType.STRING_ARR));
        assertTrue(DataTypeFormatter.isOfDataType(new float[]{1f}, DataTypeFormatter.SimpleDataType.NUMBER_ARR));
        assertTrue(DataTypeFormatter.isOfDataType(new Integer[]{1}, DataTypeFormatter.SimpleDataType.NUMBER_ARR));
        assertFalse(DataTypeFormatter.isOfDataType(new byte[]{1}, DataTypeFormatter.SimpleDataType.NUMBER_ARR));
    }

    /**
     * Follows networkDevices, "1", resourceMap, "cam", capabilityMap and then the capability name;
     * the returned object is part of document, so edits to it change what addNetwork later reads.
     */
    private static JsonObject capabilityOfCamera(JsonObject document, String capability) {
        return document.getAsJsonObject("networkDevices").getAsJsonObject("1").getAsJsonObject("resourceMap")
                .getAsJsonObject("cam").getAsJsonObject("capabilityMap").getAsJsonObject(capability);
    }
}
