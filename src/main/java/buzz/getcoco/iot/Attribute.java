/*
 * Models one device attribute as a record that Gson can read and write, holding its id, metadata,
 * limits, current value and reporting intervals under the JSON names given by @SerializedName.
 * Values are stored through the protected internalSet methods and read through typed accessors
 * that check the runtime type of the stored Object and fall back to null or an empty result when
 * it does not match. init must run before Command.GSON_BUILDER builds any Gson that handles
 * DataType, because it registers the adapter that writes the enum as its ordinal number. Nested
 * classes hold raw appliance-info responses: values of type JSON are turned back into JSON
 * strings, then parsed into HVAC mode and settings objects whose mode enums are resolved lazily
 * through the same builder.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Attribute {
	
	/**
	 * The wire code of each constant is its ordinal (see getInt), so reordering or inserting
	 * constants changes the meaning of every stored or transmitted number; for example UINT16 is
	 * 6, DOUBLE is 22 and JSON is 24.
	 */
	public enum DataType {
		BOOLEAN, BOOLEAN_ARR, STRING, STRING_ARR, 
		UINT8, UINT8_ARR, UINT16, UINT16_ARR, UINT32, UINT32_ARR, UINT64, UINT64_ARR,
		INT8, INT8_ARR, INT16, INT16_ARR, INT32, INT32_ARR, INT64, INT64_ARR,
		FLOAT, FLOAT_ARR, DOUBLE, DOUBLE_ARR,
		JSON, JSON_ARR;
		

		/**
		 * Looks up a constant by its integer code through Utils.findEnum over values();
		 * DataTypeParser.deserialize and internalSetDataType both decode through here.
		 */
		static DataType getEnum(final int i) {
			return Utils.findEnum(i, values());
		}
		
		int getInt() {
			return ordinal();
		}
		
		/**
		 * Groups the 26 wire types into the coarser kinds used by DataTypeFormatter. JSON counts
		 * as STRING and JSON_ARR as STRING_ARR, since their values are carried as text. Every
		 * signed, unsigned and floating type becomes NUMBER or NUMBER_ARR. Each constant has a
		 * case, so the default branch only throws if a constant is added without one.
		 */
		public DataTypeFormatter.SimpleDataType toSimpleDataType() {
			final DataTypeFormatter.SimpleDataType sdt;
			switch (this) {
			case BOOLEAN: sdt = DataTypeFormatter.SimpleDataType.BOOLEAN; break;
			case BOOLEAN_ARR: sdt = DataTypeFormatter.SimpleDataType.BOOLEAN_ARR; break;
			case JSON:
			case STRING: sdt = DataTypeFormatter.SimpleDataType.STRING; break;
			case JSON_ARR:
			case STRING_ARR: sdt = DataTypeFormatter.SimpleDataType.STRING_ARR; break;
			
			case UINT8:
			case UINT16:
			case UINT32:
			case UINT64:
			case INT8:
			case INT16:
			case INT32:
			case INT64:
			case FLOAT:
			case DOUBLE:
				sdt = DataTypeFormatter.SimpleDataType.NUMBER;
				break;
			case UINT8_ARR:
			case UINT16_ARR:
			case UINT32_ARR:
			case UINT64_ARR:
			case INT8_ARR:
			case INT16_ARR:
			case INT32_ARR:
			case INT64_ARR:
			case FLOAT_ARR:
			case DOUBLE_ARR:
				sdt = DataTypeFormatter.SimpleDataType.NUMBER_ARR;
				break;
			default:
				throw new IllegalStateException();
			}
			return sdt;
		}
	}
	
	/**
	 * Gson adapter that writes a DataType as its ordinal number and reads a number back through
	 * getEnum, so DOUBLE goes out as 22 and 22 comes back as DOUBLE.
	 */
	private static class DataTypeParser implements JsonSerializer<DataType>, JsonDeserializer<DataType> {

		@Override
		public DataType deserialize(final JsonElement json, final Type typeOfT,
				final JsonDeserializationContext context) throws JsonParseException {
			final int dataType = json.getAsInt();
			return DataType.getEnum(dataType);
		}

		@Override
		public JsonElement serialize(final DataType src, final Type typeOfSrc, final JsonSerializationContext context) {
			return new JsonPrimitive(src.getInt());
		}
	}

	
	@SerializedName("attributeId")
	private final int id;
	@SerializedName("name")
	private String name;
	@SerializedName("description")
	private String description;
	@SerializedName("attributeDataType")
	private DataType dataType;
	@SerializedName("arrayLength")
	private int arrayLength;
	/**
	 * The limits, default and current value are untyped. The accessors below recognize only
	 * String, Number, Boolean and primitive or String arrays, so a value of any other runtime type
	 * reads as null from the scalar getters.
	 */
	@SerializedName("minValue")
	private Object minValue;
	@SerializedName("maxValue")
	private Object maxValue;
	@SerializedName("defaultValue")
	private Object defaultValue;
	@SerializedName("value")
	private Object currentValue;
	@SerializedName("minReportingInterval")
	private long minReportingInterval;
	@SerializedName("maxReportingInterval")
	private long maxReportingInterval;

	/**
	 * The transient fields are left out of Gson serialization and keep their values when the
	 * record is written and read back only through setters or the constructor.
	 */
	private transient boolean isRealTimeUpdate = false;
	/**
	 * Set to true only by internalMarkAsReady; nothing here sets it back to false.
	 */
	private transient boolean ready = false;
	private transient Capability parent;


	
	
	/**
	 * Registers the DataType serializer/deserializer with Command.GSON_BUILDER.
	 */
	static void init() {
		// A Gson built from the builder before this call does not have the adapter, so this must
		// run before the first create() that handles DataType.
		Command.GSON_BUILDER.registerTypeAdapter(DataType.class, new DataTypeParser());
	}
	
	
	
	protected Attribute(final int id, final Capability parent) {
		this.id = id;
		this.parent = parent;
		// dataType stays null until internalSetDataType or Gson fills it, so getDataType can
		// return null on a fresh instance.
		this.dataType = null;
	}
	
	/**
	 * The raw attribute id, used as the map key for this attribute.
	 * @return the raw attribute id
	 */
	public final int getMapKey() {
		return id;
	}
	
	/**
	 * The fully qualified id of this Attribute
	 * @return the fully qualified id
	 */
	public final Capability.AttributeId getId() {
		// Builds the qualified id from the parent capability's id plus the raw id. This needs a
		// non-null parent, unlike toString, which falls back to the raw id.
		return parent.getId().getAttributeId(id);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public DataType getDataType() {
		return dataType;
	}

	public Object getMinValue() {
		return minValue;
	}

	public Object getMaxValue() {
		return maxValue;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getCurrentValue() {
		return currentValue;
	}
	
	public Capability getParent() {
		return parent;
	}

	public long getMaxReportingInterval() {
		return maxReportingInterval;
	}

	public long getMinReportingInterval() {
		return minReportingInterval;
	}

	public int getArrayLength() {
		return arrayLength;
	}

	/**
	 * Selects element from attribute's value based on position. Works only if attribute is array type
	 * e.g. BOOLEAN_ARR, STRING_ARR, INT8_ARR, UINT8_ARR, INT16_ARR, etc.
	 * @param position element position in array
	 * @return returns array element from attribute's value by specific position
	 */
	@SuppressWarnings("unchecked")
	public <T> T getElement(int position) {
		// Each instanceof test below stands alone and at most one can match. A null or non-array
		// value leaves value null before it reaches Utils.castUp. A position outside the array
		// throws ArrayIndexOutOfBoundsException. The unchecked cast to T fails only at the
		// caller's assignment. Example: with an int[] of {3, 7}, position 1 boxes 7 as an Integer
		// before castUp.
		Object value = null;
		Object currentValue = getCurrentValue();

		if (currentValue instanceof boolean[]) value = ((boolean[]) currentValue)[position];
		if (currentValue instanceof int[]) value = ((int[]) currentValue)[position];
		if (currentValue instanceof long[]) value = ((long[]) currentValue)[position];
		if (currentValue instanceof float[]) value = ((float[]) currentValue)[position];
		if (currentValue instanceof double[]) value = ((double[]) currentValue)[position];
		if (currentValue instanceof String[]) value = ((String[]) currentValue)[position];

		return (T) Utils.castUp(value);
	}

	public final boolean isRealTimeUpdate() {
		return isRealTimeUpdate;
	}

	protected final void internalSetRealtimeUpdate(final boolean rtValue) {
		this.isRealTimeUpdate = rtValue;
	}

	protected void internalSetName(String name) {
		this.name = name;
	}

	protected void internalSetDescription(String description) {
		this.description = description;
	}

	protected void internalSetDataType(int dataType) {
		// Decodes a raw wire code, for example 24 becomes JSON, using the same lookup as the Gson
		// adapter.
		this.dataType = DataType.getEnum(dataType);
	}

	protected void internalSetArrayLength(int arrayLength) {
		this.arrayLength = arrayLength;
	}

	protected void internalSetMinValue(Object minValue) {
		this.minValue = minValue;
	}

	protected void internalSetMaxValue(Object maxValue) {
		this.maxValue = maxValue;
	}

	protected void internalSetCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	protected void internalSetDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	protected void internalSetMinReportingInterval(long minReportingInterval) {
		this.minReportingInterval = minReportingInterval;
	}

	protected void internalSetMaxReportingInterval(long maxReportingInterval) {
		this.maxReportingInterval = maxReportingInterval;
	}
	
	protected void internalMarkAsReady() {
		ready = true;
	}


	public String getAsString() {
		final Object currentValue = getCurrentValue();
		// Returns null rather than converting when the value is not a String, for example when it
		// is a Number.
		return currentValue instanceof String ? (String) currentValue : null;
	}

	public boolean isStringValue() {
		return getCurrentValue() instanceof String;
	}

	public Number getAsNumber() {
		final Object currentValue = getCurrentValue();
		return currentValue instanceof Number ? (Number) currentValue : null;
	}

	public boolean isNumberValue() {
		return getCurrentValue() instanceof Number;
	}

	public boolean isBooleanValue() {
		return getCurrentValue() instanceof Boolean;
	}

	public Boolean getAsBoolean() {
		final Object currentValue = getCurrentValue();
		return currentValue instanceof Boolean ? (Boolean) currentValue : null;
	}
	
	public Number[] getAsNumberArr() {
		final Object currentValue = getCurrentValue();
		// A null value gives null, but a non-null value of any other type, such as boolean[] or
		// String[], gives an empty array because no branch below adds anything.
		if(null == currentValue)
			return null;
		// arrayLength only sets the starting capacity; the result length always equals the stored
		// array's length.
		final List<Number> retVal = new ArrayList<Number>(arrayLength);
		
		if(currentValue instanceof int[]) {
			final int[] castVal = (int[])currentValue;
			for(int val : castVal) {
				retVal.add(val);
			}
		}
		if(currentValue instanceof long[]) {
			final long[] castVal = (long[])currentValue;
			for(long val : castVal) {
				retVal.add(val);
			}
		}
		if(currentValue instanceof float[]) {
			final float[] castVal = (float[])currentValue;
			// The double loop variable widens each float, so a float[] of {1.5f} yields a Double
			// of 1.5, while int[] yields Integers and long[] yields Longs.
			for(double val : castVal) {
				retVal.add(val);
			}
		}
		if(currentValue instanceof double[]) {
			final double[] castVal = (double[])currentValue;
			for(double val : castVal) {
				retVal.add(val);
			}
		}
		
		// The result is a new array each call, so changing it does not touch the stored value.
		return retVal.toArray(new Number[0]);
	}

	public boolean[] getAsBooleanArr() {
		final Object currentValue = getCurrentValue();
		final boolean[] castVal = currentValue instanceof boolean[] ? (boolean[]) currentValue : null;
		
		// Returns a copy of the stored array, so callers can change the result without affecting
		// the attribute; a non-boolean[] value gives null.
		return (null == castVal) ? null : Arrays.copyOf(castVal, castVal.length);
	}

	public String[] getAsStringArr() {
		final Object currentValue = getCurrentValue();
		final String[] castVal = currentValue instanceof String[] ? (String[]) currentValue : null;
		
		// The copy is shallow, but String elements cannot be changed, so the stored value is
		// unaffected by edits to the result.
		return (null == castVal) ? null : Arrays.copyOf(castVal, castVal.length);
	}
	
	protected void internalSetParent(Capability parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return "Attribute{" +
				"id=" + ((null != getParent()) ? getId() : getMapKey()) +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", dataType=" + dataType +
				", arrayLength=" + arrayLength +
				", minValue=" + minValue +
				", maxValue=" + maxValue +
				", defaultValue=" + defaultValue +
				", currentValue=" + currentValue +
				", minReportingInterval=" + minReportingInterval +
				", maxReportingInterval=" + maxReportingInterval +
				", ready=" + ready +
				'}';
	}


	/**
	 * Signifies whether this attribute and its parent capability are ready for access.
	 */
	public boolean isReady() {
		// True only when both this attribute has been marked ready and its parent capability
		// reports ready; parent must be non-null here.
		return parent.isReady() && ready;
	}



	@Override
	public final int hashCode() {
		// The hash is the raw id alone, so attributes with the same raw id under different
		// capabilities share a hash; equals is inherited from Object and compares identity.
		return getMapKey();
	}
	
	
	
	
	/**
	 * This class encapsulates the raw response when retrieving appliance info.
	 *
	 */
	public static final class ApplianceInfoContainer {
		
		@SerializedName("appliances")
		private final ApplianceInfo[] applianceInfo;
		
		private ApplianceInfoContainer(final ApplianceInfo[] applianceInfo) {
			this.applianceInfo = applianceInfo;
		}
		
		public ApplianceInfo[] getApplianceInfo() {
			return applianceInfo;
		}
	}
	
	public static final class ApplianceInfo {
		private static final String TAG = "ApplianceInfo";
		@SerializedName("applianceId")
		private final String applianceId;
		@SerializedName("applianceName")
		private final String applianceName;
		@SerializedName("brandId")
		private final int brandId;
		@SerializedName("pairingCode")
		private final int pairingCode;
		@SerializedName("capCommandsArray")
		private final CapabilityCommands[] capCommands;
		@SerializedName("capAttribValuesArray")
		public final CapabilityAttributes[] attrs;
		
		private ApplianceInfo(final String applianceId, final String applianceName, final int brandId, final int pairingCode, final CapabilityCommands[] capCommands, final CapabilityAttributes[] attrs) {
			this.applianceId = applianceId;
			this.applianceName = applianceName;
			this.brandId = brandId;
			this.pairingCode = pairingCode;
			this.capCommands = capCommands;
			this.attrs = attrs;
		}
		
		public String getApplianceId() {
			return applianceId;
		}
		
		public String getApplianceName() {
			return applianceName;
		}
		
		public int getBrandId() {
			return brandId;
		}
		
		public int getPairingCode() {
			return pairingCode;
		}
		
		public CapabilityCommands[] getCapCommands() {
			return capCommands;
		}
		
		public CapabilityAttributes[] getAttrs() {
			return attrs;
		}
		
		/**
		 * Scans attrs in order and returns the first entry matching both capability and attribute
		 * id. It returns null when attrs is null or no entry matches. Entries whose dataType
		 * equals the JSON code 24 are written back to a JSON string with a freshly built Gson, so
		 * callers can parse them into typed classes. Any other entry returns attrValue as Gson
		 * produced it.
		 */
		public Object getAttributeValue(final Capability.AttributeId attributeId) {
			final int capId = attributeId.getCapabilityId().getInt();
			final int attrId = attributeId.getInt();
			if(null == attrs)
				return null;
			for(final CapabilityAttributes ca : attrs) {
				if(ca.capId == capId && ca.attrId == attrId) {
					if(DataType.JSON.getInt() == ca.dataType) {
						final Gson gson = Command.GSON_BUILDER.create();
						return gson.toJson(ca.attrValue);
					}
					return ca.attrValue;
				}
			}
			return null;
		}
		
		public List<ModesAttributeValue> getAsSupportedModes() {
			// If the attribute is absent, fromJson of a null String returns null and the method
			// yields an empty list. If the value is not a String, the cast fails inside the try.
			// Any exception is logged and turned into an empty list, so callers never receive
			// null.
			final Object objModesJson = getAttributeValue(CapabilityHvacControl.AttributeId.SUPPORTED_MODES_ARR);
			try {
				final Gson gson = Command.GSON_BUILDER.create();
				final ModesAttributeValueContainer container = gson.fromJson((String)objModesJson, ModesAttributeValueContainer.class);
				return ((null == container) ?
						Collections.<ModesAttributeValue>emptyList() :
						Arrays.asList(container.getModes())
					);
			}catch(Exception e) {
				Log.d(TAG, "getAsSupportedModes: err", e);
				return Collections.<ModesAttributeValue>emptyList();
			}
		}
		
		public HvacSettings getAsHvacSettings() {
            // Returns null when the settings attribute is absent, is not a String, or fails to
            // parse; the failure is logged at debug level.
            final Object object = getAttributeValue(CapabilityHvacControl.AttributeId.MODE_SETTINGS);
            try {
	            final Gson gson = Command.GSON_BUILDER.create();
	            return gson.fromJson((String)object, HvacSettings.class);
            }catch(Exception e) {
        	    Log.d(TAG, "getAsHvacSettings: " + e);
        	    return null;
            }
        }
		
		@Override
		public String toString() {
			return "ApplianceInfo{" +
					"applianceId=" + applianceId +
					", applianceName='" + applianceName + '\'' +
					", brandId=" + brandId +
					", pairingCode=" + pairingCode +
					", capCommands=" + Arrays.toString(capCommands) +
					", attrs=" + Arrays.toString(attrs) +
					'}';
		}
	}
	
	public static final class CapabilityCommands {
		@SerializedName("capabilityId")
		private int capId;
		@SerializedName("commandIdArray")
		private int[] supportedCmdArr;
		
		public Capability.CapabilityId getCapabilityId() {
			// Maps the raw capability id to its enum through CapabilityId.getEnum each call;
			// getCapId returns the raw number unchanged.
			return Capability.CapabilityId.getEnum(capId);
		}
		
		public int getCapId() {
			return capId;
		}
		
		public int[] getSupportedCmdArr() {
			return supportedCmdArr;
		}

		@Override
		public String toString() {
			return "CapabilityCommands{" +
					"capId=" + capId +
					", supportedCmdArr=" + Arrays.toString(supportedCmdArr) +
					'}';
		}
	}
	
	public static final class CapabilityAttributes {
		@SerializedName("capabilityId")
		private int capId;
		@SerializedName("attributeId")
		private int attrId;
		@SerializedName("attributeValue")
		public Object attrValue;
		@SerializedName("attributeDataType")
		public int dataType;
		
		private CapabilityAttributes(final int capId, final int attrId, final Object attrValue, final int dataType) {
			this.capId = capId;
			this.attrId = attrId;
			this.attrValue = attrValue;
			this.dataType = dataType;
		}
		
		public CapabilityAttributes() {
		}
		
		public Capability.AttributeId getAttributeId() {
			// Resolves the capability enum from capId, then asks it for the attribute id matching
			// attrId.
			return Capability.CapabilityId.getEnum(capId).getAttributeId(attrId);
		}
		
		public int getAttrId() {
			return attrId;
		}
		
		public int getCapId() {
			return capId;
		}

		@Override
		public String toString() {
			return "CapabilityAttributes{" +
					"capId=" + capId +
					", attrId=" + attrId +
					", attrValue=" + attrValue +
					", dataType=" + dataType +
					'}';
		}
	}
	
	/**
	 * This class encapsulates the raw JSON response when retrieving appliance info
	 * just the supported modes, min/max temps, and supported fan speeds.
	 */
	public static final class ModesAttributeValueContainer {
		
		@SerializedName("modes")
		private final ModesAttributeValue[] modes;
		
		private ModesAttributeValueContainer(ModesAttributeValue[] modes) {
			this.modes = modes;
		}
		
		public ModesAttributeValue[] getModes() {
			return modes;
		}
	}
	
	public static final class ModesAttributeValue {
		@SerializedName("mode")
		private final int rawMode;
		@SerializedName("minTemperatureCelsius")
		private final int minTempCelsius;
		@SerializedName("maxTemperatureCelsius")
		private final int maxTempCelsius;
		@SerializedName("supportedFanSpeedsArr")
		private final int[] fanSpeeds;
		@SerializedName("editableSettings")
		private final String[] supportedControllableSettings;
		/**
		 * Cache for getMode; transient, so Gson neither writes nor reads it.
		 */
		private transient CapabilityHvacControl.Mode mode;
		
		private ModesAttributeValue(
			final int mode,
			final int minTempCelsius,
			final int maxTempCelsius,
			final int[] fanSpeeds,
			final String[] supportedControllableSettings
		) {
			this.rawMode = mode;
			this.minTempCelsius = minTempCelsius;
			this.maxTempCelsius = maxTempCelsius;
			this.fanSpeeds = fanSpeeds;
			this.supportedControllableSettings = supportedControllableSettings;
		}
		
		public CapabilityHvacControl.Mode getMode() {
			if(null == mode) {
				// Feeds the raw number through Gson as a JSON primitive so the adapter registered
				// for Mode on the builder does the decoding. The result is cached, but a null
				// result is computed again on the next call.
				mode = Command.GSON_BUILDER.create().fromJson(new JsonPrimitive(rawMode), CapabilityHvacControl.Mode.class);
			}
			return mode;
		}
		
		public int getMinTempCelsius() {
			return minTempCelsius;
		}
		
		public int getMaxTempCelsius() {
			return maxTempCelsius;
		}
		
		public int[] getFanSpeeds() {
			// Gives an empty array when the field is null, otherwise the stored array itself.
			return fanSpeeds == null ? new int[0] : fanSpeeds;
		}
		
		public String[] getSupportedControllableSettings() {
			return supportedControllableSettings;
		}
		
		
		public boolean supportsTemperatureSetting() {
			return supportSetting("temperatureCelsius");
		}
		
		public boolean supportsPowerOnOffSetting() {
			return supportSetting("powerOnFlag");
		}
		
		public boolean supportsModeSetting() {
			return supportSetting("mode");
		}
		
		public boolean supportsFanSpeedSetting() {
			return supportSetting("fanSpeed");
		}
		
		public boolean supportsSwingSettings() {
			return supportSetting("swingOnFlag");
		}
		
		/**
		 * Case-sensitive exact match against editableSettings, with false for a null list.
		 * Example: for ["mode", "fanSpeed"], supportsModeSetting is true and supportsSwingSettings
		 * is false.
		 */
		private boolean supportSetting(final String settings) {
			boolean supportSetting = false;
			if(null == supportedControllableSettings)
				return supportSetting;
			for(String s : supportedControllableSettings) {
				if(s.equals(settings)) {
					supportSetting = true;
					break;
				}
			}
			return supportSetting;
		}

		@Override
		public String toString() {
			return "ModesAttributeValue{" +
					"rawMode=" + rawMode +
					", minTempCelsius=" + minTempCelsius +
					", maxTempCelsius=" + maxTempCelsius +
					", fanSpeeds=" + Arrays.toString(fanSpeeds) +
					", supportedControllableSettings=" + Arrays.toString(supportedControllableSettings) +
					", mode=" + mode +
					'}';
		}
	}
	
	public static class HvacSettings {
		@SerializedName("mode")
		private final int currentRawMode;
		/**
		 * One entry per mode with that mode's own temperature, fan speed, swing and power state;
		 * currentRawMode selects which mode is active.
		 */
		@SerializedName("modeSettings")
		private final List<HvacModeCurrentInfo> hvacModeCurrentInfo;
		private transient CapabilityHvacControl.Mode mode;
		private HvacSettings(final int currentRawMode, List<HvacModeCurrentInfo> hvacModeCurrentInfo) {
			this.currentRawMode = currentRawMode;
			this.hvacModeCurrentInfo = hvacModeCurrentInfo;
		}
		
		public CapabilityHvacControl.Mode getCurrentMode() {
			if(null == mode) {
				// Decodes and caches the current mode the same way ModesAttributeValue.getMode
				// does, building a Gson from the shared builder on the first call.
				mode = Command.GSON_BUILDER.create().fromJson(new JsonPrimitive(currentRawMode), CapabilityHvacControl.Mode.class);
			}
			return mode;
		}
		
		public List<HvacModeCurrentInfo> getHvacModeCurrentInfo() {
			return hvacModeCurrentInfo;
		}

		@Override
		public String toString() {
			return "HvacSettings{" +
					"currentMode=" + currentRawMode +
					", hvacModeCurrentInfo=" + hvacModeCurrentInfo +
					'}';
		}
	}
	
	public static class HvacModeCurrentInfo {
		@SerializedName("mode")
		private final int rawMode;
		@SerializedName("temperatureCelsius")
		private final double temperatureCelsius;
		@SerializedName("fanSpeed")
		private final int fanSpeed;
		@SerializedName("swingOnFlag")
		private final boolean swingOnFlag;
		@SerializedName("powerOnFlag")
		private final boolean onFlag;
		private transient CapabilityHvacControl.Mode mode;
		
		private HvacModeCurrentInfo(final int rawMode, final double temperatureCelsius, final int fanSpeed, final boolean swingOnFlag, final boolean onFlag) {
			this.rawMode = rawMode;
			this.temperatureCelsius = temperatureCelsius;
			this.fanSpeed = fanSpeed;
			this.swingOnFlag = swingOnFlag;
			this.onFlag = onFlag;
		}
		
		public CapabilityHvacControl.Mode getMode() {
			if(null == mode) {
				// Lazily decodes rawMode to the Mode enum through the builder's registered adapter
				// and caches it in the transient field.
				mode = Command.GSON_BUILDER.create().fromJson(new JsonPrimitive(rawMode), CapabilityHvacControl.Mode.class);
			}
			return mode;
		}
		
		public double getTemperatureCelsius() {
			return temperatureCelsius;
		}
		
		public int getFanSpeed() {
			return fanSpeed;
		}
		
		public boolean isInSwing() {
			return swingOnFlag;
		}
		
		public boolean isOn() {
			return onFlag;
		}

		@Override
		public String toString() {
			return "HvacModeCurrentInfo{" +
					"mode=" + rawMode +
					", temperatureCelsius=" + temperatureCelsius +
					", fanSpeed=" + fanSpeed +
					", swingOnFlag=" + swingOnFlag +
					", onFlag=" + onFlag +
					'}';
		}
	}
}
