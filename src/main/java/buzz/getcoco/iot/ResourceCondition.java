/*
 * Describes a threshold test on one attribute of a Capability, used as a condition in a Rule:
 * which attribute, a comparison operator, a threshold value and a duration in milliseconds.
 * ResourceConditionParser converts it to and from JSON. It walks the capability's parent chain to
 * get the network, gateway and resource ids, and when reading it picks the Java type of the
 * threshold from valueDataTypeId. Instances can be changed only through EditableResourceCondition,
 * whose setters write the package-private fields directly. init must register the parser on
 * Command.GSON_BUILDER before any Gson built from that builder will use it.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

@SuppressWarnings("WeakerAccess")
public class ResourceCondition implements Rule.Condition {
    public static final int DEFAULT_RESOURCE_CONDITION_ID = 0;

    /**
     * Each operator is sent as its ordinal, so EQUAL_TO is 0 and LESS_THAN_EQUAL_TO is 5;
     * reordering or inserting constants changes the numbers written and read.
     */
    public enum OperatorType {
        EQUAL_TO,
        NOT_EQUAL_TO,
        GREATER_THAN,
        GREATER_THAN_EQUAL_TO,
        LESS_THAN,
        LESS_THAN_EQUAL_TO;
        static OperatorType getEnum(int ordinal) {
            // Maps a received operatorId back to a constant through Utils.findEnum over values(),
            // which are in ordinal order.
            return Utils.findEnum(ordinal, values());
        }

        int getInt() {
            return ordinal();
        }
    }

    private static class ResourceConditionParser implements JsonSerializer<ResourceCondition>, JsonDeserializer<ResourceCondition> {

        @Override
        public ResourceCondition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // Kept as raw JSON because its Java type is known only after valueDataTypeId has been
            // read below.
            JsonElement thresholdAttributeValueJson = jsonObject.get("value");

            int id = jsonObject.get("ruleResCondId").getAsInt();
            String networkId = jsonObject.get("networkId").getAsString();
            long gatewayNodeId = jsonObject.get("gatewayNodeId").getAsLong();
            String resourceEui = jsonObject.get("resourceEui").getAsString();
            int capabilityId = jsonObject.get("capabilityId").getAsInt();
            // The four ids locate the capability, which is obtained from
            // Utils.addMissingCapability instead of being built here.
            Capability capability = Utils.addMissingCapability(networkId, gatewayNodeId, resourceEui, capabilityId, null);

            Gson gson = Command.GSON_BUILDER.create();

            int attributeId                     = jsonObject.get("attributeId").getAsInt();
            int operatorTypeInt                 = jsonObject.get("operatorId").getAsInt();
            long conditionDuration              = jsonObject.get("condDurationMs").getAsLong();
            // Read through the shared builder's handling of Attribute.DataType, which matches how
            // serialize writes it with toJsonTree.
            Attribute.DataType attributeDataTypeEnum   = gson.fromJson(jsonObject.get("valueDataTypeId"), Attribute.DataType.class);

            // For a data type not listed in the switch, the threshold stays null.
            Object thresholdAttributeValue = null;
            switch (attributeDataTypeEnum) {
                case BOOLEAN:       thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, boolean.class); break;
                case BOOLEAN_ARR:   thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, boolean[].class); break;
                // STRING and JSON thresholds both come back as a Java String, and their array
                // forms as String[].
                case STRING:
                case JSON:          thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, String.class); break;
                case STRING_ARR:
                case JSON_ARR:      thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, String[].class); break;
                // FLOAT and DOUBLE both yield a double, so a FLOAT threshold of 21.5 comes back as
                // a Double 21.5, not as a Float.
                case FLOAT:
                case DOUBLE:        thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, double.class); break;
                case FLOAT_ARR:
                case DOUBLE_ARR:    thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, double[].class); break;
                // Integer widths up to 16 bits and INT32 are read as a Java int, and their arrays
                // as int[]; UINT32 and the 64-bit widths as long and long[], as attributes are.
                case UINT8:
                case UINT16:
                case INT8:
                case INT16:
                case INT32:         thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, int.class); break;
                case UINT32:
                case UINT64:
                case INT64:         thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, long.class); break;
                case UINT8_ARR:
                case UINT16_ARR:
                case INT8_ARR:
                case INT16_ARR:
                case INT32_ARR:     thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, int[].class); break;
                case UINT32_ARR:
                case UINT64_ARR:
                case INT64_ARR:     thresholdAttributeValue = gson.fromJson(thresholdAttributeValueJson, long[].class); break;
            }
            // The operator is passed as its int and converted back to the enum in the constructor.
            return new ResourceCondition(id, capability, attributeId, operatorTypeInt, conditionDuration, attributeDataTypeEnum, thresholdAttributeValue);
        }

        @Override
        public JsonElement serialize(ResourceCondition resourceCondition, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            Gson gson = Command.GSON_BUILDER.create();

            // The network sits three parents up (capability → resource → device → network), the
            // same chain ResourceAction walks.
            jsonObject.addProperty("networkId", resourceCondition.capability.getParent().getParent().getParent().getId());
            jsonObject.addProperty("gatewayNodeId", resourceCondition.capability.getParent().getParent().getId());
            jsonObject.addProperty("resourceEui", resourceCondition.capability.getParent().getId());
            jsonObject.addProperty("capabilityId", resourceCondition.capability.getId().getInt());
            jsonObject.addProperty("ruleResCondId", resourceCondition.id);
            jsonObject.addProperty("attributeId", resourceCondition.attributeId);
            jsonObject.addProperty("operatorId", resourceCondition.operatorType.getInt());
            jsonObject.addProperty("condDurationMs", resourceCondition.conditionDuration);

            jsonObject.add("valueDataTypeId", gson.toJsonTree(resourceCondition.dataType));
            // toJsonTree uses the threshold's runtime class, so an int[] becomes a JSON array and
            // a Long becomes a number; a null threshold becomes JSON null.
            jsonObject.add("value", gson.toJsonTree(resourceCondition.thresholdAttributeValue));

            return jsonObject;
        }
    }

    /**
     * Only id is final; the other fields are package-private and non-final so that
     * EditableResourceCondition can assign them.
     */
    private final int id;
    Capability capability;
    /**
     * Stored as a plain number and turned back into an AttributeId through the current capability;
     * see getAttributeId.
     */
    int attributeId;
    OperatorType operatorType;
    long conditionDuration;
    Attribute.DataType dataType;
    Object thresholdAttributeValue;

    static void init() {
        // A hierarchy adapter, so EditableResourceCondition instances are also written by this
        // parser; reading always yields a plain ResourceCondition.
        Command.GSON_BUILDER.registerTypeHierarchyAdapter(ResourceCondition.class, new ResourceConditionParser());
    }

    protected ResourceCondition(int id, Capability capability, int attributeId, int operatorType, long conditionDuration, Attribute.DataType dataType, Object thresholdAttributeValue) {
        this.id = id;
        this.capability = capability;
        this.attributeId = attributeId;
        this.operatorType = OperatorType.getEnum(operatorType);
        this.conditionDuration = conditionDuration;
        this.dataType = dataType;
        this.thresholdAttributeValue = thresholdAttributeValue;
    }

    public ResourceCondition(Resource resource, Capability.AttributeId attribute,
                             OperatorType operatorType, long conditionDuration, Attribute.DataType dataType, Object thresholdAttributeValue) {
        // Looks up the capability on the resource by the attribute's capability id, then delegates
        // to the capability-based constructor.
        this(resource.getCapability(attribute.getCapabilityId()), attribute, operatorType, conditionDuration, dataType, thresholdAttributeValue);
    }

    public ResourceCondition(Capability capability, Capability.AttributeId attribute,
                             OperatorType operatorType, long conditionDuration, Attribute.DataType dataType, Object thresholdAttributeValue) {
        // Conditions made this way carry DEFAULT_RESOURCE_CONDITION_ID 0, and the operator makes a
        // round trip through its int.
        this(DEFAULT_RESOURCE_CONDITION_ID, capability, attribute.getInt(), operatorType.getInt(), conditionDuration, dataType, thresholdAttributeValue);
    }

    public int getId() {
        return id;
    }

    public Capability.AttributeId getAttributeId() {
        // Resolves the stored number through the capability's id, so after setCapability the same
        // number is read against the new capability's attributes.
        return capability.getId().getAttributeId(attributeId);
    }

    public Capability getParentCapability() {
        return capability;
    }

    public Attribute getAttribute() {
        Capability parent = getParentCapability();
        // Returns null when no capability is set; otherwise it asks the capability for the
        // attribute under getAttributeId.
        return null == parent ? null : capability.getAttribute(getAttributeId());
    }

    public OperatorType getOperatorType() {
        return operatorType;
    }

    public long getConditionDuration() {
        return conditionDuration;
    }

    public Attribute.DataType getAttributeDataType() {
        return dataType;
    }

    public Object getThresholdAttributeValue() {
        return thresholdAttributeValue;
    }

    @Override
    public ResourceCondition duplicate() {
        // The copy gets id 0 instead of this id. It shares the same capability and threshold
        // object references rather than copies of them.
        return new ResourceCondition(DEFAULT_RESOURCE_CONDITION_ID, capability, attributeId, operatorType.getInt(), conditionDuration, dataType, thresholdAttributeValue);
    }

    @Override
    public String toString() {
        return "ResourceCondition{" +
                "id=" + id +
                ", capability=" + capability +
                ", attributeId=" + attributeId +
                ", operatorType=" + operatorType +
                ", conditionDuration=" + conditionDuration +
                ", dataType=" + dataType +
                ", thresholdAttributeValue=" + thresholdAttributeValue +
                '}';
    }

    public static class EditableResourceCondition extends ResourceCondition {

        public EditableResourceCondition(Attribute attribute, OperatorType operatorType, long conditionDuration, Object thresholdAttributeValue) {
            // The capability, attribute id and data type all come from the attribute, so the
            // condition starts out consistent with it.
            super(attribute.getParent(), attribute.getId(), operatorType, conditionDuration, attribute.getDataType(), thresholdAttributeValue);
        }

        public void setCapability(Capability capability) {
            // Leaves attributeId and dataType as they were; getAttributeId then reads the stored
            // number against this capability.
            this.capability = capability;
        }

        public void setAttributeId(Capability.AttributeId attributeId) {
            this.attributeId = attributeId.getInt();
        }

        public void setOperatorType(OperatorType operatorType) {
            this.operatorType = operatorType;
        }

        public void setConditionDuration(long conditionDuration) {
            this.conditionDuration = conditionDuration;
        }

        public void setDataType(Attribute.DataType dataType) {
            // Does not touch the threshold. Serialize writes the threshold by its runtime type, so
            // only the caller keeps the threshold and dataType in step.
            this.dataType = dataType;
        }

        public void setValue(Object thresholdAttributeValue) {
            this.thresholdAttributeValue = thresholdAttributeValue;
        }
    }
}
