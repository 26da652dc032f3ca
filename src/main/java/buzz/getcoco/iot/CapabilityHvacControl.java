package buzz.getcoco.iot;

import com.google.gson.JsonDeserializer;

/**
 * Heating, ventilation and air conditioning.
 */
public class CapabilityHvacControl extends Capability {

    public static final CapabilityId ID = CapabilityId.HVAC_CONTROL;

    /**
     * Must run before any Gson is created from Command.GSON_BUILDER, so that a mode is read from
     * its ordinal.
     */
    static void init() {
        Command.GSON_BUILDER.registerTypeAdapter(Mode.class,
                (JsonDeserializer<Mode>) (json, typeOfT, context) -> Mode.getEnum(json.getAsInt()));
    }

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end. Both values
     * are JSON text, read through Attribute.ApplianceInfo.
     */
    public enum AttributeId implements Capability.AttributeId {
        SUPPORTED_MODES_ARR, MODE_SETTINGS;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityHvacControl.ID;
        }
    }

    /**
     * Travels as its ordinal: OFF is 0 and FAN is 5.
     */
    public enum Mode {
        OFF, AUTO, COOL, HEAT, DRY, FAN;

        static Mode getEnum(int value) {
            return Utils.findEnum(value, values());
        }

        int getInt() {
            return ordinal();
        }
    }

    protected CapabilityHvacControl(int id, Resource parent) {
        super(id, parent);
    }
}
