/*
 * Holds a capability's `CapabilityId`, name, parent resource, attributes keyed by raw int id, and
 * the raw ids of the commands it accepts. `CapabilityId` ties each wire id to a subclass
 * constructor and to that subclass's `AttributeId` values, so `create` builds the matching
 * subclass and `getAttributeId` resolves raw attribute ids. Outgoing commands are checked by
 * `interceptCommand` against the standard command set and then passed to the native handler from
 * `CocoClient.getInstance()`, so `CocoClient.init` must have run. The protected setters fill the
 * fields in, and `ready` stays false until `internalMarkAsReady`.
 */
package buzz.getcoco.iot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * A capability of a resource: its attributes, keyed by their raw ids, and the standard command
 * set it accepts.
 */
public abstract class Capability {

    /**
     * `getInt` is the raw id that `getAttribute` uses as the key into `attributeMap`, so it must
     * equal the `getMapKey` of the attribute stored for it.
     */
    public interface AttributeId {
        int getInt();

        CapabilityId getCapabilityId();
    }

    public interface CommandId {
        int getInt();
    }

    public interface CommandStatusListener extends Listener {
        void onStatusChanged(Command.State state);
    }

    /**
     * The wire id is the ordinal, so keep the order and append new constants at the end. Each
     * constant knows its class and its attribute ids.
     */
    public enum CapabilityId {
        COLOR(CapabilityColor::new, CapabilityColor.AttributeId::values),
        LEVEL(CapabilityLevel::new, CapabilityLevel.AttributeId::values),
        ON_OFF(CapabilityOnOff::new, CapabilityOnOff.AttributeId::values),
        DOOR_LOCK(CapabilityDoorLock::new, CapabilityDoorLock.AttributeId::values),
        ENERGY_METERING(CapabilityEnergyMetering::new, CapabilityEnergyMetering.AttributeId::values),
        MOTION_SENSING(CapabilityMotionSensing::new, CapabilityMotionSensing.AttributeId::values),
        OCCUPANCY_SENSING(CapabilityOccupancySensing::new, CapabilityOccupancySensing.AttributeId::values),
        CONTACT_SENSING(CapabilityContactSensing::new, CapabilityContactSensing.AttributeId::values),
        FLUID_LEVEL_SENSING(CapabilityFluidLevelSensing::new, CapabilityFluidLevelSensing.AttributeId::values),
        FIRE_SENSING(CapabilityFireSensing::new, CapabilityFireSensing.AttributeId::values),
        TEMPERATURE_SENSING(CapabilityTemperatureSensing::new, CapabilityTemperatureSensing.AttributeId::values),
        ILLUMINANCE(CapabilityIlluminance::new, CapabilityIlluminance.AttributeId::values),
        POWER_LEVELS(CapabilityPowerLevels::new, CapabilityPowerLevels.AttributeId::values),
        TUNNEL(CapabilityTunnel::new, CapabilityTunnel.AttributeId::values),
        HUMIDITY_SENSING(CapabilityHumiditySensing::new, CapabilityHumiditySensing.AttributeId::values),
        KEY_PRESS_SENSING(CapabilityKeyPressSensing::new, CapabilityKeyPressSensing.AttributeId::values),
        WARNING(CapabilityWarning::new, CapabilityWarning.AttributeId::values),
        NETWORK_CONFIGURATION(CapabilityNetworkConfiguration::new, CapabilityNetworkConfiguration.AttributeId::values),
        MEDIA_STREAM(CapabilityMediaStreaming::new, CapabilityMediaStreaming.AttributeId::values),
        MOTOR_CONTROL(CapabilityMotorControl::new, CapabilityMotorControl.AttributeId::values),
        STORAGE_CONTROL(CapabilityStorageControl::new, CapabilityStorageControl.AttributeId::values),
        STORAGE_CONFIG(CapabilityStorageConfig::new, CapabilityStorageConfig.AttributeId::values),
        SNAPSHOT(CapabilitySnapshot::new, CapabilitySnapshot.AttributeId::values),
        IMAGE_CONTROL(CapabilityImageControl::new, CapabilityImageControl.AttributeId::values),
        HVAC_CONTROL(CapabilityHvacControl::new, CapabilityHvacControl.AttributeId::values),
        /**
         * This has no `AttributeId` enum of its own, so its supplier returns an empty array.
         */
        REMOTE_CONTROL(CapabilityRemoteControl::new, () -> new AttributeId[0]),
        ;

        /**
         * Receives the wire id and the parent, matching the `(int, Resource)` constructor every
         * subclass declares.
         */
        private final BiFunction<Integer, Resource, Capability> constructor;
        /**
         * A supplier is used because `values()` is read only when called, so the subclass enum is
         * not touched while `CapabilityId` itself is initialised.
         */
        private final Supplier<AttributeId[]> attributeIds;

        CapabilityId(BiFunction<Integer, Resource, Capability> constructor, Supplier<AttributeId[]> attributeIds) {
            this.constructor = constructor;
            this.attributeIds = attributeIds;
        }

        public static CapabilityId getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        public int getInt() {
            // The wire id is the ordinal, so `MEDIA_STREAM` is 18, `MOTOR_CONTROL` 19 and
            // `REMOTE_CONTROL` 25. Inserting a constant would shift every later id.
            return ordinal();
        }

        /**
         * This capability's AttributeId constant for the raw id; null where it has none.
         */
        public AttributeId getAttributeId(int attributeId) {
            return Utils.findEnum(attributeId, attributeIds.get());
        }

        Capability create(Resource parent) {
            // Passes its own wire id so the subclass constructor's `CapabilityId.getEnum(id)` maps
            // back to this constant. For example, `MOTOR_CONTROL.create(r)` calls
            // `CapabilityMotorControl`'s constructor with `(19, r)`.
            return constructor.apply(getInt(), parent);
        }
    }

    private final CapabilityId id;
    private String name;
    /**
     * Marked transient so Gson skips it, which keeps the resource-to-capability-to-resource
     * back-reference out of the JSON.
     */
    private transient Resource parent;
    /**
     * `ConcurrentHashMap` allows concurrent reads and writes but rejects null keys and values.
     */
    private final Map<Integer, Attribute> attributeMap = new ConcurrentHashMap<>();
    /**
     * It starts empty, so `supports` is false for every command until
     * `clearAndSetStandardCommandSet` runs.
     */
    private int[] standardCommandSet = new int[0];
    private transient boolean ready = false;

    protected Capability(int id, Resource parent) {
        this.id = CapabilityId.getEnum(id);
        this.parent = parent;
    }

    public CapabilityId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Resource getParent() {
        return parent;
    }

    public Attribute getAttribute(AttributeId attributeId) {
        return attributeMap.get(attributeId.getInt());
    }

    public Map<Integer, Attribute> getAttributeMap() {
        // This returns the live map, not a copy, so changes made by callers reach this capability.
        return attributeMap;
    }

    /**
     * The raw ids of the commands this capability accepts.
     */
    public int[] getStandardCommandSet() {
        // It returns a copy, so callers cannot change the accepted commands.
        return standardCommandSet.clone();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * False for null; otherwise whether the standard command set holds the command's raw id.
     */
    public boolean supports(CommandId commandId) {
        if (null == commandId)
            return false;

        // This is a linear scan, and duplicate ids in the set do no harm.
        for (final int cmd : standardCommandSet)
            if (cmd == commandId.getInt())
                return true;

        return false;
    }

    /**
     * Builds the command of the given raw id from its wire parameters. Absent parameters read as
     * an empty object, so the command keeps its defaults.
     */
    public Command<? extends CommandId> createCommand(int commandId, JsonElement params) {
        return extendedCreateCommand(commandId, null == params ? new JsonObject() : params);
    }

    /**
     * Only capabilities with commands of their own override this.
     */
    protected Command<? extends CommandId> extendedCreateCommand(int commandId, JsonElement params) {
        // The base class throws for every id.
        throw new IllegalArgumentException("no commands on capability: " + id);
    }

    protected <T extends CommandId> void interceptCommand(Command<T> command) {
        // A null command id makes `supports` false, so it is rejected here as well.
        if (!supports(command.getCommandId()))
            throw new IllegalArgumentException("command not supported by " + id + ": " + command.getCommandId());
    }

    /**
     * Checks the command through interceptCommand, then hands it to the native handler, which
     * reports its state to the listener.
     */
    public <T extends CommandId> void sendResourceCommand(Command<T> command, CommandStatusListener listener) {
        // The check runs first, so an unsupported command throws before reaching the handler and
        // the listener is never called. `getInstance()` is null before `CocoClient.init`, which
        // makes the next line throw `NullPointerException`.
        interceptCommand(command);
        CocoClient.getInstance().getNativeHandler().sendResourceCommand(this, command, listener);
    }

    protected void internalSetName(String name) {
        this.name = name;
    }

    protected void internalSetParent(Resource parent) {
        this.parent = parent;
    }

    protected void internalAddAttribute(Attribute attribute) {
        // An attribute with the same map key replaces the one stored before it.
        attributeMap.put(attribute.getMapKey(), attribute);
    }

    protected void clearAndSetStandardCommandSet(int[] standardCommandSet) {
        // The array is copied, so later writes to the caller's array do not change the set, and a
        // null array throws `NullPointerException`.
        this.standardCommandSet = standardCommandSet.clone();
    }

    protected void internalMarkAsReady() {
        // Readiness only moves one way here, and nothing in this class sets it back to false.
        ready = true;
    }
}
