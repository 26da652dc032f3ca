/*
 * Models an information request: a message text plus ordered lists of mandatory and optional
 * key/value parameters, with the Gson adapters that turn it to and from JSON. init registers those
 * adapters on the shared Command.GSON_BUILDER, and toJson and InfoRequestParser each build a fresh
 * Gson from that builder, so init must run before the first conversion for the custom formats to
 * apply. On decode, each parameter's key picks its value class from PARAM_CLASS_LUT by the key's
 * ordinal. ContentSearch and the two sort enums have their own adapters, which write the enums as
 * integers and the times as formatted strings.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request carries an optional network and device target, a timeout, and two parameter lists that
 * are copied at construction and never reassigned.
 */
public class InfoRequest {

    /**
     * Lookup from a Parameter.Key ordinal to the class its value decodes into. The array has one
     * slot per key, so any key whose slot is null, whether set to null below or never set, decodes
     * with a null value and only its key kept.
     */
    private static final Class<?>[] PARAM_CLASS_LUT =
            new Class<?>[Parameter.Key.values().length];

    static {
        PARAM_CLASS_LUT[Parameter.Key.USER_DEFINED.ordinal()] = InfoRequest.UserDefined.class;
        // The keys from here through RESOURCE_NAME carry no value object, so InfoRequestParser
        // skips their "value" element entirely.
        PARAM_CLASS_LUT[Parameter.Key.USERNAME.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.PASSWORD.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.PIN.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.OTP.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.INSTALL_CODE.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.CSA.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.DSK.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.RESOURCE_NAME.ordinal()] = null;
        PARAM_CLASS_LUT[Parameter.Key.AVAIL_LISTEN_PORT.ordinal()] = InfoRequest.ListenPort.class;
        PARAM_CLASS_LUT[Parameter.Key.CONTENT_SEARCH.ordinal()] = InfoRequest.ContentSearch.class;
        PARAM_CLASS_LUT[Parameter.Key.CONTENT_PLAYBACK.ordinal()] = InfoRequest.ContentPlayback.class;
        PARAM_CLASS_LUT[Parameter.Key.STREAM_BUFFER_SIZES.ordinal()] = Parameter.BufferSizeValue.class;
        PARAM_CLASS_LUT[Parameter.Key.PAIRING_TYPE.ordinal()] = Parameter.PairingTypeValue.class;
        PARAM_CLASS_LUT[Parameter.Key.TIMEZONE.ordinal()] = Parameter.TimeZoneValue.class;
        PARAM_CLASS_LUT[Parameter.Key.REMOTE_PAIRING_CODES.ordinal()] = InfoRequest.RemotePairingCode.class;
        PARAM_CLASS_LUT[Parameter.Key.REMOTE_PAIR_CAPABILITIES.ordinal()] = InfoRequest.RemotePairingCapabilities.class;
        PARAM_CLASS_LUT[Parameter.Key.REMOTE_SEARCH.ordinal()] = InfoRequest.Search.class;
        PARAM_CLASS_LUT[Parameter.Key.REMOTE_BUTTON_INFO.ordinal()] = InfoRequest.RemoteButtonInfo.class;
    }

    /**
     * These fields are transient, so Gson's reflective path skips them, and InfoRequestParser
     * writes none of them either; on the wire a request is only its text and parameters.
     */
    protected transient Command.State state;
    protected transient long requestId = 0;
    protected transient long cmdSeqNum = 0;
    protected transient String networkId;
    protected transient long deviceNodeId;
    /**
     * Defaults to 0 through every public constructor; InfoRequestParser neither writes it nor
     * reads it back.
     */
    public long timeout;
    public final String messageText;
    /**
     * Never null after construction: a null argument becomes an immutable empty list and anything
     * else is copied, so later changes to the caller's list don't reach the request.
     */
    public final List<Parameter<Value>> mandatoryParameters;
    public final List<Parameter<Value>> optionalParameters;

    /**
     * The parameter lists here are typed to this interface, so a value class has to implement it
     * to be placed in one of them.
     */
    public interface Value extends Parameter.Value { }

    /**
     * Value for the AVAIL_LISTEN_PORT key. The JSON name "consecutivePort" is singular while the
     * field is plural; renaming the field leaves the wire name unchanged.
     */
    public static class ListenPort implements Value {
        @SerializedName("portCount")
        public int portCount;
        @SerializedName("transportType")
        public CapabilityTunnel.TransportType transportType;
        @SerializedName("consecutivePort")
        public boolean consecutivePorts;
    }

    /**
     * Value for the CONTENT_PLAYBACK key, read and written by reflection under the annotated
     * names.
     */
    public static class ContentPlayback implements Value {
        @SerializedName("contentId")
        public long contentId;
        @SerializedName("streamProtocolType")
        public CapabilityStorageControl.StreamProtocol streamProtocol;
    }

    public static class UserDefined implements Value {
        public String request;
    }

    /**
     * Value for the REMOTE_BUTTON_INFO key; both fields are final and set only through the
     * constructor.
     */
    public static class RemoteButtonInfo implements Value {
        @SerializedName("applianceId")
        public final String applianceId;
        @SerializedName("resourceEui")
        public final String resourceEui;
        public RemoteButtonInfo(final String applianceId, final String resourceEui) {
            this.applianceId = applianceId;
            this.resourceEui = resourceEui;
        }
    }

    /**
     * The wire value is the ordinal, so NONE, ASCENDING and DESCENDING travel as 0, 1 and 2;
     * inserting or reordering constants changes what existing JSON means.
     */
    public enum SortOrder {
        NONE,
        ASCENDING,
        DESCENDING;
        static SortOrder getEnum(final int val) { return Utils.findEnum(val, SortOrder.values()); }
        int getInt() { return ordinal(); }
    }

    /**
     * Sent as its ordinal in the same way as SortOrder: NONE is 0 and CREATED_TIME is 1.
     */
    public enum SortType {
        NONE,
        CREATED_TIME;
        static SortType getEnum(final int val) { return Utils.findEnum(val, SortType.values()); }
        int getInt() { return ordinal(); }
    }

    /**
     * Value for the CONTENT_SEARCH key. Once init has run, ContentSearchParser reads and writes it
     * with the same key names as these annotations, so the annotations only matter where that
     * adapter is not registered.
     */
    public static class ContentSearch implements Value {
        @SerializedName("reqSearchCount")
        public int reqSearchCount;
        @SerializedName("offsetIndex")
        public long offsetIndex;
        @SerializedName("startEpochTime")
        public Instant startTime;
        @SerializedName("endEpochTime")
        public Instant endTime;
        @SerializedName("contentType")
        public StorageContentMetadata.ContentType contentType;
        @SerializedName("uploadTriggerType")
        public StorageContentMetadata.TriggerType triggerType;
        @SerializedName("uploadTriggeredUri")
        public Identifier.TriggerIdentifier uploadTriggeredUri;
        @SerializedName("sourceUri")
        public Identifier.SourceIdentifier sourceUri;
        @SerializedName("sortByType")
        public InfoRequest.SortType sortType;
        @SerializedName("sortByOrder")
        public InfoRequest.SortOrder sortOrder;

        /**
         * Fields not set here keep their Java defaults (0 counts, null times, identifiers and sort
         * settings) until the caller or the deserializer fills them.
         */
        public ContentSearch(StorageContentMetadata.ContentType contentType, StorageContentMetadata.TriggerType triggerType) {
            this.contentType = contentType;
            this.triggerType = triggerType;
        }

        /**
         * Each getRegex overload walks up the parent chain from its argument to fill the leading
         * Identifier positions. The deeper overloads fill one more position each, and the
         * remaining positions keep the placeholder values shown here.
         */
        public static Identifier getRegex(Network network) {
            return new Identifier(network.getId(), 0, null, -1, -1, 0, 0, 0);
        }

        public static Identifier getRegex(Device device) {
            final Network network = device.getParent();
            return new Identifier(network.getId(), device.getId(), null, -1, -1, 0, 0, 0);
        }

        public static Identifier getRegex(Resource resource) {
            final Device device = resource.getParent();
            final Network network = device.getParent();
            return new Identifier(network.getId(), device.getId(), resource.getId(), -1, -1, 0, 0, 0);
        }

        /**
         * The capability is placed by the int form of its id, which sits in the slot the broader
         * overloads leave at -1.
         */
        public static Identifier getRegex(Capability capability) {
            final Resource resource = capability.getParent();
            final Device device = resource.getParent();
            final Network network = device.getParent();
            return new Identifier(network.getId(), device.getId(), resource.getId(), capability.getId().getInt(), -1, 0, 0, 0);
        }

        /**
         * The attribute fills the next slot with its map key, the last position any overload sets
         * from an object.
         */
        public static Identifier getRegex(Attribute attribute) {
            final Capability capability = attribute.getParent();
            final Resource resource = capability.getParent();
            final Device device = resource.getParent();
            final Network network = device.getParent();
            return new Identifier(network.getId(), device.getId(), resource.getId(), capability.getId().getInt(), attribute.getMapKey(), 0, 0, 0);
        }
    }

    /**
     * Criteria for a brand search: a remote-control category together with a free-text brand
     * query.
     */
    public static class BrandSearchCriteria implements SearchCriteria {
        @SerializedName("categoryId")
        public final CapabilityRemoteControl.Category category;
        @SerializedName("brandSearchString")
        public final String brandSearchQuery;
        public BrandSearchCriteria(CapabilityRemoteControl.Category category,
                                   String brandSearchQuery) {
            this.category = category;
            this.brandSearchQuery = brandSearchQuery;
        }

        @Override
        public String toString() {
            return "BrandSearchCriteria{" +
                    "category=" + category +
                    ", brandSearchQuery='" + brandSearchQuery + '\'' +
                    '}';
        }
    }

    /**
     * Decoding a search's criteria field goes through the adapter registered in init, which always
     * yields a BrandSearchCriteria.
     */
    public interface SearchCriteria {
    }

    /**
     * Value for the REMOTE_SEARCH key, handled by reflection. Its sort enums still pass through
     * the registered integer adapters, and unlike ContentSearch its offsetIndex is an int.
     */
    public static class Search implements Value {
        @SerializedName("reqSearchCount")
        public final int requestSearchCount;
        @SerializedName("offsetIndex")
        public final int offsetIndex;
        @SerializedName("sortByType")
        public final SortType sortType;
        @SerializedName("sortByOrder")
        public final SortOrder sortOrder;
        @SerializedName("searchCriteria")
        public final SearchCriteria criteria;
        @SerializedName("searchType")
        public final Parameter.SearchType searchType;
        @SerializedName("sourceUri")
        public final Identifier.SourceIdentifier source;
        public Search(int requestSearchCount, int offsetIndex,
                      Parameter.SearchType searchType,
                      Identifier.SourceIdentifier source,
                      SortType sortType, SortOrder sortOrder,
                      SearchCriteria criteria) {
            this.requestSearchCount = requestSearchCount;
            this.offsetIndex = offsetIndex;
            this.searchType = searchType;
            this.source = source;
            this.sortType = sortType;
            this.sortOrder = sortOrder;
            this.criteria = criteria;
        }
    }

    /**
     * Value for the REMOTE_PAIRING_CODES key.
     */
    public static class RemotePairingCode implements Value {
        /** Brand id for pairing code information */
        @SerializedName("brandId")
        public int brandId;
        /** Category of the controlled appliance. */
        @SerializedName("categoryId")
        public CapabilityRemoteControl.Category categoryId;
        /** Id of the remote control resource */
        @SerializedName("resourceEui")
        public String resourceEui;
        /**
         * Only the id of the resource is kept, so the resource passed in must be non-null.
         */
        public RemotePairingCode(int brandId, CapabilityRemoteControl.Category categoryId,
                                 Resource remoteControlResource) {
            this.brandId = brandId;
            this.categoryId = categoryId;
            this.resourceEui = remoteControlResource.getId();
        }
    }

    /**
     * Value for the REMOTE_PAIR_CAPABILITIES key; like RemotePairingCode, it keeps only the id of
     * the resource it is given.
     */
    public static class RemotePairingCapabilities implements Value {
        @SerializedName("pairingCode")
        public int pairingCode;
        @SerializedName("categoryId")
        public CapabilityRemoteControl.Category categoryId;
        @SerializedName("resourceEui")
        public String resourceEui;
        public RemotePairingCapabilities(int pairingCode, CapabilityRemoteControl.Category category,
                                         Resource remoteControlResource){
            this.pairingCode = pairingCode;
            this.categoryId = category;
            this.resourceEui = remoteControlResource.getId();
        }
    }

    public InfoRequest(String messageText, List<Parameter<Value>> mandatoryParameters) {
        // Passing null for the optional list leaves it as an empty list.
        this(messageText, mandatoryParameters, null);
    }

    public InfoRequest(String messageText, List<Parameter<Value>> mandatoryParameters,
                       List<Parameter<Value>> optionalParameters) {
        // Requests built through the public constructors target no device: the network id is null
        // and the node id is -1.
        this(null, -1, messageText, mandatoryParameters, optionalParameters);
    }

    protected InfoRequest(String networkId, long deviceNodeId, String messageText,
                          List<Parameter<Value>> mandatoryParameters,
                          List<Parameter<Value>> optionalParameters) {
        // The timeout starts at 0 unless the full constructor is used or setTimeout is called
        // later.
        this(networkId, deviceNodeId, messageText, 0, mandatoryParameters, optionalParameters);
    }

    protected InfoRequest(String networkId, long deviceNodeId, String messageText,
                       long timeout, List<Parameter<Value>> mandatoryParameters,
                       List<Parameter<Value>> optionalParameters) {
        this.networkId = networkId;
        this.deviceNodeId = deviceNodeId;
        this.messageText = messageText;
        this.timeout = timeout;
        // The null check is what lets InfoRequestParser hand the constructor lists that are empty
        // but never null.
        this.mandatoryParameters = null == mandatoryParameters ? Collections.emptyList() : new ArrayList<>(mandatoryParameters);
        this.optionalParameters = null == optionalParameters ? Collections.emptyList() : new ArrayList<>(optionalParameters);
    }

    /**
     * Adds the adapters to the shared builder. Gson instances created from that builder before
     * this call do not see them, which is why toJson and the parsers create theirs at the moment
     * they need one.
     */
    static void init() {
        Command.GSON_BUILDER.registerTypeAdapter(InfoRequest.class, new InfoRequest.InfoRequestParser());
        Command.GSON_BUILDER.registerTypeAdapter(InfoRequest.ContentSearch.class, new InfoRequest.ContentSearchParser());
        Command.GSON_BUILDER.registerTypeAdapter(InfoRequest.SortOrder.class, new InfoRequest.SortOrderParser());
        Command.GSON_BUILDER.registerTypeAdapter(InfoRequest.SortType.class, new InfoRequest.SortTypeParser());
        // BrandSearchCriteria is the one SearchCriteria, so a search's criteria read back as one.
        Command.GSON_BUILDER.registerTypeAdapter(InfoRequest.SearchCriteria.class, (JsonDeserializer<SearchCriteria>) (json, typeOfT, context) ->
                context.deserialize(json, InfoRequest.BrandSearchCriteria.class));
    }

    public Device getDevice() {
        // Resolves the target through the client's current network map by network id and node id,
        // so the result depends on that map at call time rather than at construction.
        return Utils.getDevice(CocoClient.getInstance().getNetworkMap(), networkId, deviceNodeId);
    }

    public long getCmdSeqNum() {
        return cmdSeqNum;
    }

    public long getRequestId() {
        return requestId;
    }

    public Command.State getState() {
        return state;
    }

    /**
     * Returns the keys in list order, one per parameter; a key that occurs twice in the list
     * appears twice in the array.
     */
    public Parameter.Key[] mandatoryKeys() {
        if (null == mandatoryParameters) {
            return new Parameter.Key[0];
        }
        final Parameter.Key[] keys = new Parameter.Key[mandatoryParameters.size()];
        for (int i = 0; i < mandatoryParameters.size(); i++) {
            keys[i] = mandatoryParameters.get(i).key;
        }
        return keys;
    }

    /**
     * Built the same way as mandatoryKeys, over the optional parameters.
     */
    public Parameter.Key[] optionalKeys() {
        if (null == optionalParameters) {
            return new Parameter.Key[0];
        }
        final Parameter.Key[] keys = new Parameter.Key[optionalParameters.size()];
        for (int i = 0; i < optionalParameters.size(); i++) {
            keys[i] = optionalParameters.get(i).key;
        }
        return keys;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    protected JsonElement toJson() {
        // A new Gson is built on every call so that it picks up the adapters registered in init,
        // including InfoRequestParser for this class.
        return Command.GSON_BUILDER.create().toJsonTree(this);
    }

    /**
     * Maps a request to the JSON object with keys messageText, mandatoryInfoRequestArr and
     * optionalInfoRequestArr, and maps such an object back.
     */
    private final static class InfoRequestParser implements JsonSerializer<InfoRequest>,
            JsonDeserializer<InfoRequest> {
        @Override
        public JsonElement serialize(InfoRequest infoRequest, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // The parameter lists are written through a Gson built from the shared builder, so
            // value types such as ContentSearch use their registered adapters.
            final Gson gson = Command.GSON_BUILDER.create();
            final JsonObject json = new JsonObject();
            final List<Parameter<Value>> mandatoryParameters = infoRequest.mandatoryParameters;
            final List<Parameter<Value>> optionalParameters = infoRequest.optionalParameters;
            final JsonElement mandatoryParamJson = gson.toJsonTree(mandatoryParameters);
            final JsonElement optionalParamJson = gson.toJsonTree(optionalParameters);
            // Only these three properties are written; the timeout and the transient routing
            // fields are left out.
            json.addProperty("messageText", infoRequest.messageText);
            json.add("mandatoryInfoRequestArr", mandatoryParamJson);
            json.add("optionalInfoRequestArr", optionalParamJson);
            return json;
        }
        @Override
        public InfoRequest deserialize(JsonElement jsonElement, Type typeOfT,
                                       JsonDeserializationContext context)
                throws JsonParseException {
            // Each array element is an object holding a "key" and, depending on that key, a
            // "value".
            final Gson gson = Command.GSON_BUILDER.create();
            final JsonObject json = jsonElement.getAsJsonObject();
            final JsonArray mandatoryParamsJson = json.getAsJsonArray("mandatoryInfoRequestArr");
            final JsonArray optionalParamsJson = json.getAsJsonArray("optionalInfoRequestArr");
            List<Parameter<Value>> mandatoryParams;
            if (null != mandatoryParamsJson) {
                final int count = mandatoryParamsJson.size();
                mandatoryParams = new ArrayList<>(count);
                for (JsonElement paramJsonElement : mandatoryParamsJson) {
                    Value value = null;
                    final JsonObject paramJson = paramJsonElement.getAsJsonObject();
                    // The key must be present and known, because its ordinal indexes the lookup
                    // table on the next line.
                    final Parameter.Key key = gson.fromJson(paramJson.get("key"), Parameter.Key.class);
                    final Type keyType = PARAM_CLASS_LUT[key.ordinal()];
                    if (null != keyType) {
                        // For example, a CONTENT_SEARCH key selects ContentSearch.class, so the
                        // element's "value" goes through ContentSearchParser.
                        value = gson.fromJson(paramJson.get("value"), keyType);
                    }
                    mandatoryParams.add(new Parameter<>(key, value));
                }
            } else {
                // An absent array yields an empty list, matching what the constructor does for
                // null.
                mandatoryParams = Collections.emptyList();
            }
            List<Parameter<Value>> optionalParams;
            if (null != optionalParamsJson) {
                final int count = optionalParamsJson.size();
                optionalParams = new ArrayList<>(count);
                for (JsonElement paramJsonElement : optionalParamsJson) {
                    final JsonObject paramJson = paramJsonElement.getAsJsonObject();
                    Value value = null;
                    final Parameter.Key key = gson.fromJson(paramJson.get("key"), Parameter.Key.class);
                    final Type keyType = PARAM_CLASS_LUT[key.ordinal()];
                    if (null != keyType) {
                        value = gson.fromJson(paramJson.get("value"), keyType);
                    }
                    optionalParams.add(new Parameter<>(key, value));
                }
            } else {
                optionalParams = Collections.emptyList();
            }
            // messageText is required. The result comes from the public constructor, so it has a
            // null network id, node id -1 and timeout 0.
            return new InfoRequest(
                    json.getAsJsonPrimitive("messageText").getAsString(),
                    mandatoryParams, optionalParams);
        }
    }

    /**
     * Writes SortOrder as its ordinal and reads it back through SortOrder.getEnum, so ASCENDING
     * travels as 1.
     */
    private static final class SortOrderParser implements JsonSerializer<SortOrder>,
            JsonDeserializer<SortOrder> {
        @Override
        public InfoRequest.SortOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The element must be a number; getAsInt is applied without any check.
            return InfoRequest.SortOrder.getEnum(json.getAsInt());
        }
        @Override
        public JsonElement serialize(SortOrder src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getInt());
        }
    }

    /**
     * The same integer mapping as SortOrderParser, applied to SortType; CREATED_TIME travels as 1.
     */
    private static final class SortTypeParser implements JsonSerializer<SortType>, JsonDeserializer<SortType> {
        @Override
        public InfoRequest.SortType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return InfoRequest.SortType.getEnum(json.getAsInt());
        }
        @Override
        public JsonElement serialize(SortType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getInt());
        }
    }

    /**
     * Gives ContentSearch a compact wire form: enums are written as integers, times as strings
     * from the shared date-time formatter, and identifiers through their own tree conversion.
     */
    private static final class ContentSearchParser implements JsonSerializer<InfoRequest.ContentSearch>,
            JsonDeserializer<InfoRequest.ContentSearch> {
        private static final boolean TIME_AS_STRING = true;
        @Override
        public JsonElement serialize(InfoRequest.ContentSearch src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject jsonObject = new JsonObject();
            final Instant startTime = src.startTime;
            final Instant endTime = src.endTime;
            final InfoRequest.SortOrder sortOrder = src.sortOrder;
            final InfoRequest.SortType sortType = src.sortType;
            jsonObject.addProperty("reqSearchCount", src.reqSearchCount);
            // contentType and triggerType must be non-null, because their integer forms are read
            // unconditionally.
            jsonObject.addProperty("contentType", src.contentType.getInt());
            jsonObject.addProperty("uploadTriggerType", src.triggerType.getInt());
            jsonObject.addProperty("offsetIndex", src.offsetIndex);
            // Going through the context sends the sort enums to their registered integer adapters.
            jsonObject.add("sortByOrder", context.serialize(sortOrder));
            jsonObject.add("sortByType", context.serialize(sortType));
            Identifier uploadTriggeredUri = src.uploadTriggeredUri;
            Identifier sourceUri = src.sourceUri;
            // The identifiers are written only when set, so a search with no URIs omits both keys.
            if (null != uploadTriggeredUri) {
                jsonObject.add("uploadTriggeredUri", uploadTriggeredUri.toJsonTree());
            }
            if (null != sourceUri) {
                jsonObject.add("sourceUri", sourceUri.toJsonTree());
            }
            // A null time is written as JSON null. On reading, a null time comes back as
            // Instant.EPOCH rather than null, so a round trip does not preserve it.
            final String startTimeStr = null == startTime ? null : Formatters.getDateTimeFormatter().format(startTime);
            final String endTimeStr   = null == endTime   ? null : Formatters.getDateTimeFormatter().format(endTime);
            jsonObject.addProperty("startEpochTime", startTimeStr);
            jsonObject.addProperty("endEpochTime", endTimeStr);
            return jsonObject;
        }

        @Override
        public InfoRequest.ContentSearch deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final JsonObject json = jsonElement.getAsJsonObject();
            // Both type fields are required on input; a missing one fails on getAsInt.
            int contentType = json.get("contentType").getAsInt();
            int triggerType = json.get("uploadTriggerType").getAsInt();
            InfoRequest.ContentSearch contentSearch = new InfoRequest.ContentSearch(
                    StorageContentMetadata.ContentType.getEnum(contentType),
                    StorageContentMetadata.TriggerType.getEnum(triggerType));
            final JsonElement startTime = json.get("startEpochTime");
            final JsonElement endTime = json.get("endEpochTime");
            contentSearch.startTime = getEpochTime(startTime);
            contentSearch.endTime = getEpochTime(endTime);
            final JsonElement reqSearchCount = json.get("reqSearchCount");
            final JsonElement offsetIndex = json.get("offsetIndex");
            // A JSON null is a JsonNull rather than a primitive, so it also gives a count of 0.
            contentSearch.reqSearchCount = null == reqSearchCount || !reqSearchCount.isJsonPrimitive()
                    ? 0 : reqSearchCount.getAsInt();
            // A missing or non-primitive element becomes 0.
            contentSearch.offsetIndex = null == offsetIndex || !offsetIndex.isJsonPrimitive()
                    ? 0 : offsetIndex.getAsJsonPrimitive().getAsLong();
            final JsonElement triggerUri = json.get("uploadTriggeredUri");
            final JsonElement sourceUri = json.get("sourceUri");
            // Both identifiers are always wrapped, so after decoding these fields are never null
            // even when the key was absent.
            contentSearch.sourceUri = new Identifier.SourceIdentifier(null == sourceUri ? null : Identifier.fromJsonTree(sourceUri));
            contentSearch.uploadTriggeredUri = new Identifier.TriggerIdentifier(null == triggerUri ? null : Identifier.fromJsonTree(triggerUri));
            final JsonElement sortOrder = json.get("sortByOrder");
            final JsonElement sortType = json.get("sortByType");
            // The sort fields go back through the integer adapters, so the numbers 1 and 1 give
            // ASCENDING and CREATED_TIME.
            contentSearch.sortOrder = context.deserialize(sortOrder, InfoRequest.SortOrder.class);
            contentSearch.sortType = context.deserialize(sortType, InfoRequest.SortType.class);
            return contentSearch;
        }

        /**
         * Accepts either form of time. A string is parsed with the same formatter that serialize
         * uses, while a number is taken as whole epoch seconds, so 90 gives the instant 90 seconds
         * after Instant.EPOCH.
         */
        private Instant getEpochTime(final JsonElement json) {
            if (null != json && json.isJsonPrimitive()) {
                final JsonPrimitive timePrim = json.getAsJsonPrimitive();
                if (timePrim.isString()) {
                    final String timeStr = timePrim.getAsString();
                    final TemporalAccessor timeAccessor = Formatters.getDateTimeFormatter().parse(timeStr);
                    return Instant.from(timeAccessor);
                } else if (timePrim.isNumber()) {
                    final long epochSeconds = timePrim.getAsLong();
                    return Instant.ofEpochSecond(epochSeconds);
                }
            }
            // A missing element, a JSON null, an object, or a primitive that is neither a string
            // nor a number all fall through to this default.
            return Instant.EPOCH;
        }
    }
}
