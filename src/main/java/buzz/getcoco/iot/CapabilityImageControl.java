package buzz.getcoco.iot;

/**
 * Image settings of a camera.
 */
public class CapabilityImageControl extends Capability {

    public static final CapabilityId ID = CapabilityId.IMAGE_CONTROL;

    /**
     * Attribute ids are ordinals, so keep the order and append new ones at the end.
     */
    public enum AttributeId implements Capability.AttributeId {
        AF_MODE_FLAG, AE_MODE_FLAG, AWB_MODE_FLAG, ZOOM_TYPE, IR_CUT_MODE_TYPE, IMG_PRESET_TYPE,
        IMG_HUE_PCT, IMG_SATURATION_PCT, IMG_CONTRAST_PCT, IMG_BRIGHTNESS_PCT, IMG_FLIP_FLAG,
        IMG_MIRROR_FLAG, IMG_TEXT, IMG_TEXT_X_POSITION, IMG_TEXT_Y_POSITION;

        @Override
        public int getInt() {
            return ordinal();
        }

        @Override
        public CapabilityId getCapabilityId() {
            return CapabilityImageControl.ID;
        }
    }

    protected CapabilityImageControl(int id, Resource parent) {
        super(id, parent);
    }
}
