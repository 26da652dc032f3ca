/*
 * Keeps a fixed table that maps capability attribute ids to their declared wire data types, plus a
 * coarse runtime check of a value against one of six broad type categories. The table is the only
 * state; it is filled once in the static initializer and is only read afterwards, through
 * getSupposedDataType. isOfDataType shares no state with the table and looks only at the runtime
 * class of the value it is given. Both methods are package-private statics, and the class cannot
 * be instantiated.
 */
package buzz.getcoco.iot;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds static members only; every lookup goes through the shared table below.
 */
public class DataTypeFormatter {

    /**
     * Throwing here, rather than leaving an empty private constructor, means even a reflective
     * call with setAccessible fails instead of creating an instance.
     */
    private DataTypeFormatter() {
        throw new IllegalArgumentException();
    }

    /**
     * Coarse categories that ignore width and signedness, so UINT8, INT32 and DOUBLE all check as
     * NUMBER; the array variants are kept separate so that a scalar never satisfies an array check
     * and an array never satisfies a scalar check.
     */
    public enum SimpleDataType {
        NUMBER,
        BOOLEAN,
        STRING,
        NUMBER_ARR,
        BOOLEAN_ARR,
        STRING_ARR
    }

    /**
     * Keys from many different capability enums share this one map, so lookups rely on enum
     * identity; names that repeat across enums stay separate keys. For example, CapabilityLevel
     * LEVEL_PCT maps to UINT8 while CapabilityPowerLevels LEVEL_PCT maps to UINT32. Because all
     * writes happen in the static initializer, the JVM finishes filling the map before any thread
     * can call into the class.
     */
    private static final Map<Capability.AttributeId, Attribute.DataType> DATA_TYPE_LUT =
            new HashMap<>();
    static {
        // CapabilityColor
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.RED, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.GREEN, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.BLUE, Attribute.DataType.UINT8);
        // Hue is UINT16, unlike the other color components, so degree values above 255 fit in the
        // declared type.
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.HUE_DEGREES, Attribute.DataType.UINT16);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.SATURATION_PCT, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.LUMINANCE_PCT, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.COLOR_X, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.COLOR_Y, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.COLOR_MODE, Attribute.DataType.UINT8);
        // Colour temperature in kelvin is declared UINT32, the widest unsigned width used in this
        // color block.
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.COLOR_TEMP_KELVIN, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.COMP_ID_ARR, Attribute.DataType.UINT8_ARR);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.COMP_VALUES_ARR, Attribute.DataType.UINT8_ARR);
        // HSL is an array of UINT16, not UINT8 like RGB, so the hue element keeps the same 16-bit
        // width as the scalar HUE_DEGREES entry.
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.HSL, Attribute.DataType.UINT16_ARR);
        DATA_TYPE_LUT.put(CapabilityColor.AttributeId.RGB, Attribute.DataType.UINT8_ARR);

        // CapabilityLevel
        DATA_TYPE_LUT.put(CapabilityLevel.AttributeId.LEVEL_PCT, Attribute.DataType.UINT8);

        // CapabilityOnOff
        DATA_TYPE_LUT.put(CapabilityOnOff.AttributeId.ON_FLAG, Attribute.DataType.BOOLEAN);

        // CapabilityDoorLock
        DATA_TYPE_LUT.put(CapabilityDoorLock.AttributeId.LOCKED_FLAG, Attribute.DataType.BOOLEAN);
        // The door-lock array entries each have their own element type: UINT32 ids, string PIN
        // codes and UINT8 status and type values, so each array must be checked against its own
        // entry.
        DATA_TYPE_LUT.put(CapabilityDoorLock.AttributeId.USER_ID_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilityDoorLock.AttributeId.PIN_CODE_ARR, Attribute.DataType.STRING_ARR);
        DATA_TYPE_LUT.put(CapabilityDoorLock.AttributeId.USER_STATUS_ARR, Attribute.DataType.UINT8_ARR);
        DATA_TYPE_LUT.put(CapabilityDoorLock.AttributeId.USER_TYPE_ARR, Attribute.DataType.UINT8_ARR);

        // CapabilityEnergyMetering
        DATA_TYPE_LUT.put(CapabilityEnergyMetering.AttributeId.PRODUCTION, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityEnergyMetering.AttributeId.CONSUMPTION, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityEnergyMetering.AttributeId.DEMAND_WATT, Attribute.DataType.UINT32);
        // Declared as a string array rather than a numeric one, so the matching coarse check is
        // STRING_ARR, which accepts only a String[].
        DATA_TYPE_LUT.put(CapabilityEnergyMetering.AttributeId.LAST_READ_TIME_ARR, Attribute.DataType.STRING_ARR);

        // CapabilityMotionSensing
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.DETECTED_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.SENSING_ENABLED, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.IMAGE_WIDTH, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.IMAGE_HEIGHT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.ROI_WIDTH, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.ROI_HEIGHT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.ROI_INDICES_COUNT, Attribute.DataType.UINT32);
        // ROI_INDICES_COUNT is a separate UINT32 entry beside this array; the table records types
        // only and does not tie the count to the array length.
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.ROI_INDICES_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilityMotionSensing.AttributeId.SENSITIVITY_PCT, Attribute.DataType.UINT8);

        // CapabilityOccupancySensing
        DATA_TYPE_LUT.put(CapabilityOccupancySensing.AttributeId.PRESENCE_DETECTED_FLAG, Attribute.DataType.BOOLEAN);

        // CapabilityContactSensing
        DATA_TYPE_LUT.put(CapabilityContactSensing.AttributeId.CONTACT_1_OPEN_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityContactSensing.AttributeId.CONTACT_2_OPEN_FLAG, Attribute.DataType.BOOLEAN);

        // CapabilityFluidLevelSensing
        DATA_TYPE_LUT.put(CapabilityFluidLevelSensing.AttributeId.OVERFLOW_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityFluidLevelSensing.AttributeId.LEAK_FLAG, Attribute.DataType.BOOLEAN);

        // CapabilityFireSensing
        DATA_TYPE_LUT.put(CapabilityFireSensing.AttributeId.CO_DETECTED_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityFireSensing.AttributeId.COOKING_IND_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityFireSensing.AttributeId.SMOKE_DETECTED_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityFireSensing.AttributeId.HEAT_DETECTED_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityFireSensing.AttributeId.OVERHEAT_DETECTED_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityFireSensing.AttributeId.COLD_DETECTED_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityFireSensing.AttributeId.FIRE_DETECTED_FLAG, Attribute.DataType.BOOLEAN);

        // CapabilityTemperatureSensing
        DATA_TYPE_LUT.put(CapabilityTemperatureSensing.AttributeId.CURRENT_TEMP_CELSIUS, Attribute.DataType.INT32);

        // CapabilityIlluminance
        DATA_TYPE_LUT.put(CapabilityIlluminance.AttributeId.CURRENT_LUMINANCE_LUX, Attribute.DataType.UINT32);

        // CapabilityPowerLevels
        DATA_TYPE_LUT.put(CapabilityPowerLevels.AttributeId.VOLTAGE_MV, Attribute.DataType.DOUBLE);
        // Same constant name as CapabilityLevel LEVEL_PCT but a different key, and here it is
        // declared UINT32 instead of UINT8; VOLTAGE_MV just above is the only DOUBLE entry.
        DATA_TYPE_LUT.put(CapabilityPowerLevels.AttributeId.LEVEL_PCT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityPowerLevels.AttributeId.VOLT_LOW_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityPowerLevels.AttributeId.LEVEL_LOW_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityPowerLevels.AttributeId.LEVEL_CRITICAL_FLAG, Attribute.DataType.BOOLEAN);

        // CapabilityTunnel
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.SUPPORTED_TRANSPORT_TYPE_COUNT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.SUPPORTED_PROTOCOL_COUNT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.CURRENT_ACTIVE_CLIENTS_COUNT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.SUPPORTED_TRANSPORT_TYPE_ARR, Attribute.DataType.UINT8_ARR);
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.SUPPORTED_PROTOCOL_ARR, Attribute.DataType.UINT8_ARR);
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.SUPPORTED_PROTOCOL_METADATA_ARR, Attribute.DataType.STRING_ARR);
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.CURRENT_ACTIVE_CLIENTS_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilityTunnel.AttributeId.MAX_ACTIVE_CLIENTS_COUNT, Attribute.DataType.UINT32);

        // CapabilityHumiditySensing
        DATA_TYPE_LUT.put(CapabilityHumiditySensing.AttributeId.CURRENT_REL_HUMIDITY_PCT, Attribute.DataType.UINT8);

        // CapabilityKeyPressSensing
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.SCENE_ID, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.SCENE_KEY, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.DISARM_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.ARM_DAY_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.ARM_NIGHT_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.ARM_ALL_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.PANIC_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityKeyPressSensing.AttributeId.EMERGENCY_FLAG, Attribute.DataType.BOOLEAN);

        // CapabilityWarning
        DATA_TYPE_LUT.put(CapabilityWarning.AttributeId.STATE, Attribute.DataType.UINT8);

        // CapabilityNetworkConfiguration
        DATA_TYPE_LUT.put(CapabilityNetworkConfiguration.AttributeId.RSSI, Attribute.DataType.UINT8);

        // CapabilityMediaStreaming
        DATA_TYPE_LUT.put(CapabilityMediaStreaming.AttributeId.DESCRIPTOR, Attribute.DataType.STRING);
        // The only signed array type in the table; the other media-streaming arrays are UINT32 or
        // BOOLEAN arrays.
        DATA_TYPE_LUT.put(CapabilityMediaStreaming.AttributeId.ID_ARR, Attribute.DataType.INT8_ARR);
        DATA_TYPE_LUT.put(CapabilityMediaStreaming.AttributeId.ACTIVE_CLIENTS_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilityMediaStreaming.AttributeId.MAX_ACTIVE_CLIENTS_ARR, Attribute.DataType.UINT32_ARR);
        // Boolean arrays in the declared table correspond to the BOOLEAN_ARR check, which accepts
        // both boolean[] and Boolean[].
        DATA_TYPE_LUT.put(CapabilityMediaStreaming.AttributeId.REC_STATUS_ARR, Attribute.DataType.BOOLEAN_ARR);
        DATA_TYPE_LUT.put(CapabilityMediaStreaming.AttributeId.REC_SUPPORTED_ARR, Attribute.DataType.BOOLEAN_ARR);
        DATA_TYPE_LUT.put(CapabilityMediaStreaming.AttributeId.RECORDING_IN_PROGRESS, Attribute.DataType.BOOLEAN);

        // CapabilityMotorControl
        DATA_TYPE_LUT.put(CapabilityMotorControl.AttributeId.PAN_DOF, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityMotorControl.AttributeId.TILT_DOF, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityMotorControl.AttributeId.SPEED_RPM, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityMotorControl.AttributeId.PRESET_POINT_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilityMotorControl.AttributeId.TRACK_PRESET_POINT_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilityMotorControl.AttributeId.TRACK_ACTIVE_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityMotorControl.AttributeId.TRACK_REPEAT_COUNT, Attribute.DataType.UINT32);

        // CapabilityStorageControl
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.CONTENT_COUNT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.CAPACITY_MB, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.AVAILABLE_MB, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.SUPPORTED_TYPES_ARR, Attribute.DataType.UINT8_ARR);
        // The three JSON entries in this block have no dedicated SimpleDataType category, so their
        // declared type can only be obtained from getSupposedDataType.
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.RECORDING_TIME_CONFIG, Attribute.DataType.JSON);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.RECORDING_SIZE_CONFIG, Attribute.DataType.JSON);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.LAST_UPDATED_CONTENT_METADATA, Attribute.DataType.JSON);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.COOL_OFF_PERIOD, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.RECORDING_STARTED, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityStorageControl.AttributeId.SUPPORTED_STREAM_PROTOCOLS, Attribute.DataType.UINT8_ARR);

        // CapabilityStorageConfig
        DATA_TYPE_LUT.put(CapabilityStorageConfig.AttributeId.STORAGE_NODE, Attribute.DataType.STRING);

        // CapabilitySnapshot
        DATA_TYPE_LUT.put(CapabilitySnapshot.AttributeId.IMG_SUPPORT_RESOLUTION_HEIGHT_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilitySnapshot.AttributeId.IMG_SUPPORT_RESOLUTION_WIDTH_ARR, Attribute.DataType.UINT32_ARR);
        DATA_TYPE_LUT.put(CapabilitySnapshot.AttributeId.IMG_DEFAULT_RESOLUTION_HEIGHT, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilitySnapshot.AttributeId.IMG_DEFAULT_RESOLUTION_WIDTH, Attribute.DataType.UINT32);

        // CapabilityImageControl
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.AF_MODE_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.AE_MODE_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.AWB_MODE_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.ZOOM_TYPE, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IR_CUT_MODE_TYPE, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_PRESET_TYPE, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_HUE_PCT, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_SATURATION_PCT, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_CONTRAST_PCT, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_BRIGHTNESS_PCT, Attribute.DataType.UINT8);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_FLIP_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_MIRROR_FLAG, Attribute.DataType.BOOLEAN);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_TEXT, Attribute.DataType.STRING);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_TEXT_X_POSITION, Attribute.DataType.UINT32);
        DATA_TYPE_LUT.put(CapabilityImageControl.AttributeId.IMG_TEXT_Y_POSITION, Attribute.DataType.UINT32);

    }

    /**
     * Returns null for any id that has no table entry. HashMap.get also accepts a null key, so a
     * null argument returns null instead of throwing. Example: CapabilityWarning STATE yields
     * UINT8.
     */
    static Attribute.DataType getSupposedDataType(Capability.AttributeId attributeId) {
        return DATA_TYPE_LUT.get(attributeId);
    }

    /**
     * Checks only the runtime class of the value, never its range or contents. A Long of -1 passes
     * NUMBER even when the declared type is UINT8.
     */
    static boolean isOfDataType(final Object value,
                                final SimpleDataType dataType) {
        // A null value returns false before the switch, so a null dataType paired with a null
        // value returns false. A null dataType paired with a non-null value reaches the switch and
        // throws NullPointerException.
        if (null == value) {
            return false;
        } else {
            switch (dataType) {
                case NUMBER:
                    // A primitive argument is autoboxed at the call site, so passing the int 5
                    // arrives as an Integer and passes this check. Any Number subclass, including
                    // BigDecimal, is also accepted.
                    return value instanceof Number;

                case BOOLEAN:
                    return value instanceof Boolean;

                case STRING:
                    return value instanceof String;

                case BOOLEAN_ARR:
                    // Both the primitive and the boxed array forms are accepted. The elements are
                    // not inspected, so a Boolean[] that contains nulls still passes.
                    return value instanceof boolean[] || value instanceof Boolean[];

                case STRING_ARR:
                    // The runtime array type is what counts. new Object[]{"a"} returns false even
                    // though every element is a String.
                    return value instanceof String[];

                case NUMBER_ARR:
                    // Through array covariance, Integer[], Double[] and other boxed numeric arrays
                    // all match Number[]. The elements are not inspected.
                    if (value instanceof Number[]) {
                        return true;
                    } else if (value instanceof int[]) {
                        return true;
                    } else if (value instanceof double[]) {
                        return true;
                    } else if (value instanceof long[]) {
                        return true;
                    } else if (value instanceof float[]) {
                        return true;
                    } else {
                        return false;
                    }

                // Every current SimpleDataType constant has its own case, so this branch is
                // reached only by a constant added to the enum later. Until a case is added for
                // it, such a constant accepts any non-null value.
                default:
                    return true;
            }
        }
    }
}
