package buzz.getcoco.iot;

/**
 * Colour of a light.
 */
public class CapabilityColor extends Capability {

    public static final CapabilityId ID = CapabilityId.COLOR;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        RED, GREEN, BLUE, HUE_DEGREES, SATURATION_PCT, LUMINANCE_PCT, COLOR_X, COLOR_Y, COLOR_MODE,
        COLOR_TEMP_KELVIN, COMP_ID_ARR, COMP_VALUES_ARR, HSL, RGB;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityColor.ID;
        }
    }

    protected CapabilityColor(int id, Resource parent) {
        super(id, parent);
    }
}
