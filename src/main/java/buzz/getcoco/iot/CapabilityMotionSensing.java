package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CapabilityMotionSensing extends Capability {

    public static final CapabilityId ID = CapabilityId.MOTION_SENSING;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end: DETECTED_FLAG
     * is 0 and SENSITIVITY_PCT is 8.
     */
    public enum AttributeId implements Capability.AttributeId {

        /**
         * Indicates whether motion was detected or not.
         */
        DETECTED_FLAG,

        /**
         * Flag indicating whether motion detection engine is running or not.
         */
        SENSING_ENABLED,

        /**
         * Image processing buffer size width in pixels.
         * Boundary of the image to which ROI values are referenced to.
         */
        IMAGE_WIDTH,

        /**
         * Image processing buffer size height in pixels.
         * Boundary of the image to which ROI values are referenced to.
         */
        IMAGE_HEIGHT,

        /**
         * ROI element width in pixels.
         */
        ROI_WIDTH,

        /**
         * ROI element height in pixels.
         */
        ROI_HEIGHT,

        /**
         * Number of indices in the array of the active ROI.
         */
        ROI_INDICES_COUNT,

        /**
         * Indices of the ROI blocks indicating active regions.
         */
        ROI_INDICES_ARR,

        /**
         * Motion sensing sensitivity in percent.
         */
        SENSITIVITY_PCT,
        ;

        public static AttributeId getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityMotionSensing.ID;
        }
    }


    /**
     * Also ordinal-based: ENABLE is 0 and SET_SENSITIVITY is 5.
     */
    public enum CommandId implements Capability.CommandId {
        /**
         * Start sensing.
         */
        ENABLE,
        /**
         * Stop sensing.
         */
        DISABLE,
        /**
         * Set ROI region.
         */
        SET_ROI,
        /**
         * Clear a ROI region.
         */
        REMOVE_ROI,
        /**
         * Clear all ROI regions.
         */
        REMOVE_ALL_ROI,
        /**
         * Set sensitivity of motion sensing.
         */
        SET_SENSITIVITY,
        ;

        public static CommandId getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        @Override
        public int getInt() {
            return ordinal();
        }
    }


    protected CapabilityMotionSensing(int capabilityId, Resource resource) {
        super(capabilityId, resource);
    }

    @Override
    public boolean supports(Capability.CommandId commandId) {
        // Only this capability's command ids pass; null goes on to the base check.
        return (null == commandId || commandId instanceof CommandId) && super.supports(commandId);
    }

    @Override
    protected Command<? extends Capability.CommandId> extendedCreateCommand(int commandId, JsonElement params) {
        // A fresh Gson from the shared builder is made on each call, so it carries every adapter
        // registered so far.
        Gson gson =  Command.GSON_BUILDER.create();
        Command<CommandId> command;
        CommandId commandType = CommandId.getEnum(commandId);
        // Commands without fields of their own still parse into their own subclass, so each id
        // keeps its type.
        switch (commandType) {
            case ENABLE:
                command = gson.fromJson(params, Enable.class);
                break;
            case DISABLE:
                command = gson.fromJson(params, Disable.class);
                break;
            case SET_ROI:
                command = gson.fromJson(params, SetRoi.class);
                break;
            case SET_SENSITIVITY:
                command = gson.fromJson(params, SetSensitivity.class);
                break;
            case REMOVE_ROI:
                command = gson.fromJson(params, RemoveRoi.class);
                break;
            case REMOVE_ALL_ROI:
                command = gson.fromJson(params, RemoveAllRoi.class);
                break;
            default:
                // if the command does not have any parameters just use basic command class
                command = new Command<>(commandType);
                break;
        }
        return command;
    }

    public static class SetRoi extends Command<CommandId> {
        public SetRoi() {
            super(CommandId.SET_ROI);
        }
    }

    public static class RemoveRoi extends Command<CommandId> {

        public RemoveRoi() {
            super(CommandId.REMOVE_ROI);
        }
    }

    public static class RemoveAllRoi extends Command<CommandId> {
        public RemoveAllRoi() {
            super(CommandId.REMOVE_ALL_ROI);
        }
    }

    public static class SetSensitivity extends Command<CommandId> {

        public SetSensitivity() {
            super(CommandId.SET_SENSITIVITY);
        }

        /**
         * Percent. An absent key leaves 0, since Gson keeps the value set by the no-argument
         * constructor.
         */
        @SerializedName("sensitivityPct")
        public int sensitivity;
    }

    public static class Enable extends Command<CommandId> {
        public Enable() {
            super(CommandId.ENABLE);
        }
    }

    public static class Disable extends Command<CommandId> {
        public Disable() {
            super(CommandId.DISABLE);
        }
    }
}
