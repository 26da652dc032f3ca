/*
 * Defines the pan and tilt motor control capability: its command and attribute numbers, the two
 * direction enums, and typed command classes built from JSON parameters. init registers Gson
 * adapters on the shared Command.GSON_BUILDER so that PanDirection and TiltDirection travel as
 * their ordinal integers. extendedCreateCommand creates a fresh Gson from that builder each time,
 * so init must run before any Pan or Tilt command is parsed for the integer form to apply.
 * Direction gathers both enums so callers can name any of the four directions through one type.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * Pan and tilt motor control.
 */

public class CapabilityMotorControl extends Capability {

    public static final CapabilityId ID = CapabilityId.MOTOR_CONTROL;

    /**
     * Registration changes the shared builder, so Gson instances created before this call do not
     * see these adapters.
     */
    static void init() {
        Command.GSON_BUILDER.registerTypeAdapter(PanDirection.class, new PanDirectionParser());
        Command.GSON_BUILDER.registerTypeAdapter(TiltDirection.class, new TiltDirectionParser());
    }

    private final static class PanDirectionParser implements JsonDeserializer<PanDirection>,
            JsonSerializer<PanDirection> {
        @Override
        public PanDirection deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
            // This is the inverse of serialize: the integer is looked up among the constants by
            // value, and serialize writes the ordinal.
            return PanDirection.getEnum(json.getAsInt());
        }

        @Override
        public JsonElement serialize(PanDirection src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // Writes the ordinal, so LEFT becomes 0 and RIGHT becomes 1. Reordering the constants
            // would change the numbers sent and read.
            return new JsonPrimitive(src.getInt());
        }
    }

    private final static class TiltDirectionParser implements JsonDeserializer<TiltDirection>,
            JsonSerializer<TiltDirection> {
        @Override
        public TiltDirection deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
            // Same scheme as pan: UP is 0 and DOWN is 1 in the JSON.
            return TiltDirection.getEnum(json.getAsInt());
        }

        @Override
        public JsonElement serialize(TiltDirection src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(src.getInt());
        }
    }


    /**
     * Command numbers are the ordinals returned by getInt, so the constants must keep their order:
     * PAN is 0 and STOP_TRACK is 6.
     */
    public enum CommandId implements Capability.CommandId {
        /**
         * Pan Move.
         */
        PAN,
        /**
         * Tilt Move.
         */
        TILT,
        /**
         * Set PTZ preset.
         */
        SET_PRESET,
        /**
         * Clear PTZ preset.
         */
        CLEAR_PRESET,
        /**
         * Go to PTZ preset.
         */
        GO_TO_PRESET,
        /**
         * Start tracking between PTZ preset points.
         */
        START_TRACK,
        /**
         * Stop tracking between PTZ preset points.
         */
        STOP_TRACK,
        ;

        public static CommandId getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        @Override
        public int getInt() {
            return ordinal();
        }
    }

    /**
     * Attribute numbers are also ordinals, for example SPEED_RPM is 2 and TRACK_DELAY_MS is 7, so
     * inserting a constant shifts every later number.
     */
    public enum AttributeId implements Capability.AttributeId {
        /**
         * Number of Pan degree of freedom.
         */
        PAN_DOF,
        /**
         * Number of Tilt degree of freedom.
         */
        TILT_DOF,
        /**
         * Motor speed in RPM.
         */
        SPEED_RPM,
        /**
         * Array of PTZ preset points.
         */
        PRESET_POINT_ARR,
        /**
         * Motor tracking route setting.
         */
        TRACK_PRESET_POINT_ARR,
        /**
         * Status flag showing whether tracking is active.
         */
        TRACK_ACTIVE_FLAG,
        /**
         * Iteration count to repeat tracking.
         */
        TRACK_REPEAT_COUNT,
        /**
         * Delay between track moves in milliseconds.
         */
        TRACK_DELAY_MS,;

        public static AttributeId getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            // Ties each attribute back to MOTOR_CONTROL, which matters because the attribute
            // numbers alone overlap with other capabilities' attributes.
            return CapabilityMotorControl.ID;
        }
    }

    /**
     * These constants let code write Direction.LEFT or Direction.UP. The runtime type stays
     * PanDirection or TiltDirection, so the Pan and Tilt fields still accept only their own axis.
     */
    public interface Direction {
        public static final Direction LEFT = PanDirection.LEFT;
        public static final Direction RIGHT = PanDirection.RIGHT;
        public static final Direction UP = TiltDirection.UP;
        public static final Direction DOWN = TiltDirection.DOWN;
    }

    public enum PanDirection implements Direction {
        LEFT, RIGHT;

        public static PanDirection getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        public int getInt() {
            return ordinal();
        }
    }

    public enum TiltDirection implements Direction {
        UP, DOWN;

        public static TiltDirection getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        public int getInt() {
            return ordinal();
        }
    }

    protected CapabilityMotorControl(int id, Resource parent) {
        super(id, parent);
    }

    @Override
    public boolean supports(Capability.CommandId commandId) {
        // Rejects command ids that belong to other capabilities before delegating. A null id skips
        // the type check and is left to the superclass to decide.
        return (null == commandId || commandId instanceof CommandId) && super.supports(commandId);
    }

    @Override
    protected Command<? extends Capability.CommandId> extendedCreateCommand(int commandId, JsonElement params) {
        Gson gson = Command.GSON_BUILDER.create();

        Command<CommandId> command;
        // Turns the int into a CommandId by ordinal. Each case then parses params into the
        // matching subclass, so fields such as direction and degree get filled, e.g. 0 parses into
        // Pan.
        CommandId commandType = CommandId.getEnum(commandId);
        switch (commandType) {
            case PAN:
                command = gson.fromJson(params, Pan.class);
                break;
            case TILT:
                command = gson.fromJson(params, Tilt.class);
                break;
            case SET_PRESET:
                command = gson.fromJson(params, SetPreset.class);
                break;
            case CLEAR_PRESET:
                command = gson.fromJson(params, ClearPreset.class);
                break;
            case GO_TO_PRESET:
                command = gson.fromJson(params, GoToPreset.class);
                break;
            case START_TRACK:
                command = gson.fromJson(params, StartTrack.class);
                break;
            case STOP_TRACK:
                command = gson.fromJson(params, StopTrack.class);
                break;
            default:
                // if the command does not have any parameters just use basic command class
                command = new Command<>(commandType);
                break;
        }
        return command;
    }

    /**
     * Parsed from the JSON keys direction, degree and speed. For example,
     * {"direction":1,"degree":30,"speed":5} gives RIGHT, 30 and 5 once init has registered the
     * adapter.
     */
    public static class Pan extends Command<CommandId> {

        /**
         * Pan direction.
         */
        @SerializedName("direction")
        public PanDirection direction;

        /**
         * Angular degree for pan move.
         */
        @SerializedName("degree")
        public int degree;

        /**
         * Desired speed.
         */
        @SerializedName("speed")
        public int speed;

        public Pan() {
            super(CommandId.PAN);
        }
    }

    /**
     * Mirrors Pan on the vertical axis. For example, {"direction":0,"degree":15,"speed":5} gives
     * UP, 15 and 5.
     */
    public static class Tilt extends Command<CommandId> {

        /**
         * Tilt direction.
         */
        @SerializedName("direction")
        public TiltDirection direction;

        /**
         * Angular degree for tilt move.
         */
        @SerializedName("degree")
        public int degree;

        /**
         * Desired speed.
         */
        @SerializedName("speed")
        public int speed;

        public Tilt() {
            super(CommandId.TILT);
        }
    }

    public static class SetPreset extends Command<CommandId> {

        /**
         * Gson can still create this class through reflection in extendedCreateCommand, but other
         * code cannot construct it directly. It has no fields, so only the command id is carried.
         */
        private SetPreset() {
            super(CommandId.SET_PRESET);
        }
    }

    public static class ClearPreset extends Command<CommandId> {

        private ClearPreset() {
            super(CommandId.CLEAR_PRESET);
        }
    }

    public static class GoToPreset extends Command<CommandId> {

        private GoToPreset() {
            super(CommandId.GO_TO_PRESET);
        }
    }

    public static class StartTrack extends Command<CommandId> {

        private StartTrack() {
            super(CommandId.START_TRACK);
        }
    }

    public static class StopTrack extends Command<CommandId> {

        private StopTrack() {
            super(CommandId.STOP_TRACK);
        }
    }

}
