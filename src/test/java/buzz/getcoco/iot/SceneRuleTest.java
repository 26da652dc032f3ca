/*
 * Tests scene management and execution, ResourceAction writing and reading, ResourceCondition
 * thresholds and editing, and Rule writing and reading. Scene calls reach the native handler as
 * network management commands whose printed JSON is compared, and their callbacks add to states.
 * Reads use a Gson from Command.GSON_BUILDER; conditionJson builds a condition on the camera's
 * motion capability from a data type id and a value text, and condition reads it back, so the
 * threshold checks differ only in those two inputs.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Scenes, resource actions, resource conditions and rules.
 */
public class SceneRuleTest {
    private final Fixture fixture = new Fixture();
    private final Gson gson = Command.GSON_BUILDER.create();
    /**
     * One entry per management callback, in the order reported.
     */
    private final List<Command.State> states = new ArrayList<>();

    @Test
    public void managesAndRunsAScene() {
        final Scene scene = fixture.network.getScene(1);
        // Action 8 from the document is reused for each action call, so all four print the same
        // action JSON.
        final ResourceAction[] actions = {scene.getResourceAction(8)};
        scene.setName("Out", states::add);
        scene.addResourceActions(actions, states::add);
        scene.updateResourceActions(new int[]{8}, actions, states::add);
        scene.saveResourceActions(actions, states::add);
        scene.removeResourceActions(actions, states::add);
        scene.setMetadata("m", states::add);
        // execute takes no callback, so states holds only the six management results.
        scene.execute();

        // Action 8 as written inside every action command.
        final String action = "[{\"capabilityId\":5,\"resourceEui\":\"cam\",\"gatewayNodeId\":1,\"networkId\":\"net-1\",\"cmdId\":0,\"resrcActionId\":8}]";
        assertEquals(6, states.stream().filter(Command.State.SUCCESS::equals).count());
        assertEquals("sendNetworkManagementCommand: net-1 SET_SCENE {\"sceneName\":\"Out\",\"sceneId\":1}\n"
                + "sendNetworkManagementCommand: net-1 ADD_SCENE_RESOURCE_ACTION {\"resrcActionArr\":" + action + ",\"sceneId\":1}\n"
                + "sendNetworkManagementCommand: net-1 UPDATE_SCENE_RESOURCE_ACTIONS {\"resrcActionIdArr\":[8],\"resrcActionArr\":" + action + ",\"sceneId\":1}\n"
                + "sendNetworkManagementCommand: net-1 SAVE_SCENE_RESOURCE_ACTIONS {\"resrcActionArr\":" + action + ",\"sceneId\":1}\n"
                + "sendNetworkManagementCommand: net-1 REMOVE_SCENE_RESOURCE_ACTIONS {\"resrcActionArr\":" + action + ",\"sceneId\":1}\n"
                + "sendNetworkManagementCommand: net-1 SET_SCENE_METADATA {\"sceneMetadata\":\"m\",\"sceneId\":1}\n", 
                fixture.printed().substring(0, fixture.printed().indexOf("executeScene")));
        // setName only sends SET_SCENE; the local name stays "Away", and executeScene prints that
        // name.
        assertTrue(fixture.printed().contains("executeScene: 1 'Away'\n"));
        assertEquals("Away", scene.getName());
    }

    @Test
    public void writesAndReadsResourceActions() {
        final CapabilityMotorControl.Pan pan = new CapabilityMotorControl.Pan();
        pan.direction = CapabilityMotorControl.PanDirection.LEFT;
        pan.degree = 15;
        // A new action written and read back resolves its capability to the same motor instance
        // and has id 0.
        final ResourceAction read = ResourceAction.fromJson(new ResourceAction(fixture.motor, pan).toJson());
        assertSame(fixture.motor, read.getCapability());
        assertEquals(0, read.getId());
        assertEquals(CapabilityMotorControl.PanDirection.LEFT, ((CapabilityMotorControl.Pan) read.getCommand()).direction);
        assertEquals(15, ((CapabilityMotorControl.Pan) read.getCommand()).degree);

        final String enable = new ResourceAction(fixture.motion, new CapabilityMotionSensing.Enable()).toJson();
        // Enable has no parameters, so cmdParams is left out, and reading still builds an Enable.
        assertFalse(enable.contains("cmdParams"));
        assertTrue(ResourceAction.fromJson(enable).getCommand() instanceof CapabilityMotionSensing.Enable);

        // Reading an action for the unknown network "net-2" adds that network to the client with
        // device 1, resource "cam" and a motion sensing capability, and the capability's parent
        // chain leads back to that network.
        final ResourceAction elsewhere = ResourceAction.fromJson(enable.replace("net-1", "net-2"));
        final Network added = fixture.client.getNetworkMap().get("net-2");
        assertSame(added.getDevice(1).getResource("cam").getCapability(CapabilityMotionSensing.ID), elsewhere.getCapability());
        assertTrue(elsewhere.getCapability() instanceof CapabilityMotionSensing);
        assertSame(added, elsewhere.getCapability().getParent().getParent().getParent());
    }

    @Test
    public void readsResourceConditionThresholdsInTheirTypes() {
        // Each threshold takes the type named by its data type id: 0 a Boolean, 16 an Integer, 22
        // a Double, 2 a String, 17 an int[], 8 a Long for 4294967295, and 19 a long[] holding a
        // value beyond int range.
        assertEquals(true, condition(0, "true").getThresholdAttributeValue());
        assertEquals(-4, condition(16, "-4").getThresholdAttributeValue());
        assertEquals(2.5, condition(22, "2.5").getThresholdAttributeValue());
        assertEquals("on", condition(2, "\"on\"").getThresholdAttributeValue());
        assertArrayEquals(new int[]{1, 2}, (int[]) condition(17, "[1,2]").getThresholdAttributeValue());
        assertEquals(4294967295L, condition(8, "4294967295").getThresholdAttributeValue());
        assertArrayEquals(new long[]{-1, 1L << 40}, (long[]) condition(19, "[-1,1099511627776]").getThresholdAttributeValue());
        assertEquals(Attribute.DataType.INT32_ARR, condition(17, "[1,2]").getAttributeDataType());
        assertSame(fixture.motion, condition(0, "true").getParentCapability());
        // The operatorId 2 in conditionJson reads as GREATER_THAN.
        assertEquals(ResourceCondition.OperatorType.GREATER_THAN, condition(0, "true").getOperatorType());
        final JsonObject document = Fixture.document();
        final JsonObject loaded = document.getAsJsonObject("networkRules").getAsJsonObject("1").getAsJsonArray("resrcCondnArr").get(0).getAsJsonObject();
        // valueDataTypeId may also be given as a name; UINT32 here keeps 4294967295 as a Long.
        loaded.addProperty("valueDataTypeId", "UINT32");
        loaded.addProperty("value", 4294967295L);
        assertEquals(4294967295L, fixture.client.addNetwork(document.toString()).getRule(1).getResourceConditions().get(0).getThresholdAttributeValue());
    }

    @Test
    public void editsAndCopiesAConditionBuiltFromAnAttribute() {
        final Attribute detected = fixture.motion.getAttribute(CapabilityMotionSensing.AttributeId.DETECTED_FLAG);
        // Built from an attribute, the condition takes that attribute's capability and its BOOLEAN
        // data type.
        final ResourceCondition.EditableResourceCondition condition = new ResourceCondition.EditableResourceCondition(
                detected, ResourceCondition.OperatorType.EQUAL_TO, 100, true);
        assertSame(fixture.motion, condition.getParentCapability());
        assertSame(detected, condition.getAttribute());
        assertEquals(Attribute.DataType.BOOLEAN, condition.getAttributeDataType());

        // Each setter shows in the written form: motor control as capability 19, attribute 2,
        // LESS_THAN as 4, duration 5, UINT32 as 8 and value 9.
        condition.setCapability(fixture.motor);
        condition.setAttributeId(CapabilityMotorControl.AttributeId.SPEED_RPM);
        condition.setOperatorType(ResourceCondition.OperatorType.LESS_THAN);
        condition.setConditionDuration(5);
        condition.setDataType(Attribute.DataType.UINT32);
        condition.setValue(9);
        assertEquals("{\"networkId\":\"net-1\",\"gatewayNodeId\":1,\"resourceEui\":\"cam\",\"capabilityId\":19,\"ruleResCondId\":0,\"attributeId\":2,"
                + "\"operatorId\":4,\"condDurationMs\":5,\"valueDataTypeId\":8,\"value\":9}", gson.toJson(condition));
        assertEquals(CapabilityMotorControl.AttributeId.SPEED_RPM, condition.getAttributeId());

        final ResourceCondition loaded = fixture.network.getRule(1).getResourceConditions().get(0);
        // duplicate resets id 3 to 0 but keeps the capability and the duration.
        final ResourceCondition copy = loaded.duplicate();
        assertEquals(3, loaded.getId());
        assertEquals(0, copy.getId());
        assertSame(loaded.getParentCapability(), copy.getParentCapability());
        assertEquals(loaded.getConditionDuration(), copy.getConditionDuration());
    }

    @Test
    public void writesAndReadsRules() {
        final Rule night = fixture.network.getRule(1);
        // The added condition is appended after the loaded one, so it is written second.
        night.getResourceConditions().add(new ResourceCondition.EditableResourceCondition(fixture.motion.getAttribute(
                CapabilityMotionSensing.AttributeId.DETECTED_FLAG), ResourceCondition.OperatorType.NOT_EQUAL_TO, 250, false));
        final JsonObject written = gson.toJsonTree(night).getAsJsonObject();
        assertEquals("Night", written.get("ruleName").getAsString());
        // Scene actions are written as bare scene ids and schedule times as epoch seconds.
        assertEquals("[1]", written.get("sceneActionArr").toString());
        assertEquals("[{\"ruleSchedCondId\":4,\"ruleSchedTypeId\":1,\"ruleStartTime\":90,\"ruleExpiryTime\":3600}]",
                written.get("schedCondnArr").toString());
        assertEquals(9, written.getAsJsonArray("resrcActionArr").get(0).getAsJsonObject().get("resrcActionId").getAsInt());
        assertEquals("{\"sensitivityPct\":70}", written.getAsJsonArray("resrcActionArr").get(0).getAsJsonObject().get("cmdParams").toString());
        assertEquals(0, written.getAsJsonArray("resrcCondnArr").get(0).getAsJsonObject().get("valueDataTypeId").getAsInt());
        final JsonObject edited = written.getAsJsonArray("resrcCondnArr").get(1).getAsJsonObject();
        assertEquals("{\"networkId\":\"net-1\",\"gatewayNodeId\":1,\"resourceEui\":\"cam\",\"capabilityId\":5,\"ruleResCondId\":0,\"attributeId\":0,"
                + "\"operatorId\":1,\"condDurationMs\":250,\"valueDataTypeId\":0,\"value\":false}", edited.toString());
        // The written condition reads back with its operator, its duration and a false threshold.
        final ResourceCondition readEdited = gson.fromJson(edited, ResourceCondition.class);
        assertEquals(ResourceCondition.OperatorType.NOT_EQUAL_TO, readEdited.getOperatorType());
        assertEquals(250, readEdited.getConditionDuration());
        assertEquals(false, readEdited.getThresholdAttributeValue());

        // A rule read on its own, with its scene action given as a network id and scene id and its
        // resource action taken from the written rule.
        final Rule rule = gson.fromJson("{\"ruleId\":5,\"ruleName\":\"Dawn\",\"resrcCondnArr\":[" + conditionJson(16, "3") + "],"
                + "\"schedCondnArr\":[{\"ruleSchedCondId\":6,\"ruleSchedTypeId\":2,\"ruleStartTime\":60,\"ruleExpiryTime\":120}],"
                + "\"resrcActionArr\":[" + written.getAsJsonArray("resrcActionArr").get(0) + "],"
                + "\"sceneActionArr\":[{\"networkId\":\"net-1\",\"sceneId\":1}]}", Rule.class);
        assertEquals(5, rule.getId());
        assertEquals(3, rule.getResourceConditions().get(0).getThresholdAttributeValue());
        final ScheduleCondition schedule = rule.getScheduleConditions().get(0);
        // Schedule type 2 reads as WEEKLY, the expiry as 120 s after the epoch, and duplicate
        // gives id 0.
        assertEquals(ScheduleCondition.ScheduleType.WEEKLY, schedule.getScheduleType());
        assertEquals(Instant.ofEpochSecond(120), schedule.getExpiryTime());
        assertEquals(0, schedule.duplicate().getId());
        // The action's capability and the scene action resolve through the client to the fixture's
        // own objects.
        assertSame(fixture.motion, rule.getResourceActions().get(0).getCapability());
        assertSame(fixture.network.getScene(1), rule.getSceneActions().get(0));
        // The rule read on its own has no network id, printed as "?".
        assertTrue(rule.toString().startsWith("Rule{networkId=?, id=5, name='Dawn'"));
    }

    private ResourceCondition condition(int dataType, String value) {
        return gson.fromJson(conditionJson(dataType, value), ResourceCondition.class);
    }

    /**
     * Fixed condition id 2 on the camera's motion capability, attribute 0, operator 2 and zero
     * duration; only the data type id and the value text vary.
     */
    private static String conditionJson(int dataType, String value) {
        return "{\"ruleResCondId\":2,\"networkId\":\"net-1\",\"gatewayNodeId\":1,\"resourceEui\":\"cam\",\"capabilityId\":5,"
                + "\"attributeId\":0,\"operatorId\":2,\"condDurationMs\":0,\"valueDataTypeId\":" + dataType + ",\"value\":" + value + "}";
    }
}
