/*
 * Rebuilds a whole Network object graph, with its devices, resources, capabilities, attributes,
 * zones, scenes and rules, from one JSON string using two Gson instances. The public GSON builds
 * each object top down from its full JSON. A private local Gson turns the reference records found
 * inside zones, scenes and rules back into lookups of objects already attached to the network
 * being read. The network adapter shares its half-built network through a static map keyed by
 * networkId. It reads devices, then zones, then scenes, then rules, because each later group
 * resolves references against the earlier ones.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static state that is built once in the static initializer; callers use
 * deserialize(String) and never create an instance.
 */
class DeepDeserializer {
    private final static String TAG = "DeepDeserializer";
    /**
     * Assigned as the last step of the static block, once every adapter is on BUILDER. The
     * adapters below call GSON only while a read is running, so by then it is never null.
     */
    private final static Gson GSON;
    private final static GsonBuilder BUILDER = new GsonBuilder();
    /**
     * Maps each networkId to the network being read under that id, so the reference adapters can
     * find resources, capabilities and scenes in it. Entries live only for the span of one network
     * read. It is concurrent so reads of different networks can share it, and putIfAbsent keeps a
     * second read of the same id out.
     */
    private final static ConcurrentHashMap<String, Network> deserializationJobs = new ConcurrentHashMap<>(3);

    static {
        // Adapters on this builder build no new resources or scenes. They find the existing ones
        // through deserializationJobs. BUILDER also registers Resource and Scene adapters, but
        // those build full objects, so the two sets must stay in separate Gson instances.
        final GsonBuilder localBuilder = new GsonBuilder();
        localBuilder.registerTypeAdapter(Resource.class, (JsonDeserializer<Resource>) (json, typeOfT, context) -> {
            final JsonObject jsonObject = json.getAsJsonObject();
            final String networkId = jsonObject.get("networkId").getAsString();
            final long deviceNodeId = jsonObject.get("gatewayNodeId").getAsLong();
            final String resourceEui = jsonObject.get("resourceEui").getAsString();

            // The network id, gateway node id and resource EUI from the record select the resource
            // from the networks currently being read. A null result means the record points at
            // nothing already attached, and the read fails.
            final Resource resource = Utils.getResource(deserializationJobs, networkId, deviceNodeId, resourceEui);

            if (null != resource) {
                return resource;
            } else {
                throw new JsonParseException("cannot find resource for: " + networkId + ":" + deviceNodeId + ":" + resourceEui);
            }
        });

        localBuilder.registerTypeAdapter(Scene.class, (JsonDeserializer<Scene>) (json, typeOfT, context) -> {
            final JsonObject jsonObject = json.getAsJsonObject();
            final String networkId = jsonObject.get("networkId").getAsString();
            final int sceneId = jsonObject.get("sceneId").getAsInt();

            // The scene is taken from the network's attached scenes, so the network's scenes must
            // be added before any rule whose scene actions come through here is read.
            final Network network = deserializationJobs.get(networkId);

            return network.getScene(sceneId);
        });

        localBuilder.registerTypeAdapter(ResourceAction.class, (JsonDeserializer<ResourceAction>) (json, typeOfT, context) -> {
            final JsonObject jsonObject = json.getAsJsonObject();
            final String networkId = jsonObject.get("networkId").getAsString();
            final long deviceNodeId = jsonObject.get("gatewayNodeId").getAsLong();
            final String resourceEui = jsonObject.get("resourceEui").getAsString();
            final int capabilityId = jsonObject.get("capabilityId").getAsInt();

            // The capability is found through the same keys as a resource, plus the capability id.
            // A miss raises a parse error instead of producing an action with no target.
            final Capability capability = Utils.getCapability(deserializationJobs, networkId, deviceNodeId, resourceEui, capabilityId);

            if (null != capability) {
                final int resourceActionId = jsonObject.get("resrcActionId").getAsInt();
                // The capability builds the command from the numeric command id and the raw
                // cmdParams JSON, so parameter parsing depends on the capability type.
                final Command<? extends Capability.CommandId> command = capability.createCommand(jsonObject.get("cmdId").getAsInt(),
                        jsonObject.get("cmdParams"));
                return new ResourceAction(resourceActionId, capability, command);
            } else {
                throw new JsonParseException("cannot find capability for: " + networkId + ":" + deviceNodeId + ":" + resourceEui + ":" + capabilityId);
            }

        });

        localBuilder.registerTypeAdapter(ScheduleCondition.class, (JsonDeserializer<ScheduleCondition>) (json, typeOfT, context) -> {
            final JsonObject jsonObject = json.getAsJsonObject();

            final int id = jsonObject.get("ruleSchedCondId").getAsInt();
            final ScheduleCondition.ScheduleType scheduleType = ScheduleCondition.ScheduleType.getEnum(jsonObject.get("ruleSchedTypeId").getAsInt());

            // Both times are epoch seconds, so a ruleStartTime of 90 becomes an Instant 90 seconds
            // past the epoch.
            final Instant startTime = Instant.ofEpochSecond(jsonObject.get("ruleStartTime").getAsLong());
            final Instant expiryTime = Instant.ofEpochSecond(jsonObject.get("ruleExpiryTime").getAsLong());

            return new ScheduleCondition(id, startTime, expiryTime, scheduleType);
        });

        localBuilder.registerTypeAdapter(ResourceCondition.class, (JsonDeserializer<ResourceCondition>) (json, typeOfT, context) -> {
            final JsonObject jsonObject = json.getAsJsonObject();
            // A plain Gson with no custom adapters reads the threshold value, so the value is read
            // by its Java type alone and never passes through this file's adapters.
            final Gson gson = new Gson();

            final String networkId = jsonObject.get("networkId").getAsString();
            final String resourceEui = jsonObject.get("resourceEui").getAsString();
            final long deviceNodeId = jsonObject.get("gatewayNodeId").getAsLong();
            final int capabilityId = jsonObject.get("capabilityId").getAsInt();
            final int attributeId = jsonObject.get("attributeId").getAsInt();
            final long conditionDuration = jsonObject.get("condDurationMs").getAsLong();

            // The operator and data type go through the context, so the local Gson's enum handling
            // reads them. The data type then picks the Java type used for the threshold.
            final ResourceCondition.OperatorType operatorType = context.deserialize(jsonObject.get("operatorId"), ResourceCondition.OperatorType.class);
            final Attribute.DataType attributeDataType = context.deserialize(jsonObject.get("valueDataTypeId"), Attribute.DataType.class);
            final JsonElement attributeValueJson = jsonObject.get("value");
            final Object thresholdAttributeValue;

            // Threshold types follow Attribute: UINT32 and the 64-bit types are read as long, the
            // other integer types as int. Any data type not listed leaves the threshold null.
            switch (attributeDataType) {
                case INT8:
                case INT16:
                case INT32:
                case UINT8:
                case UINT16:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, java.lang.Integer.TYPE);
                    break;
                case UINT32:
                case UINT64:
                case INT64:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, java.lang.Long.TYPE);
                    break;
                case INT8_ARR:
                case INT16_ARR:
                case INT32_ARR:
                case UINT8_ARR:
                case UINT16_ARR:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, int[].class);
                    break;
                case UINT32_ARR:
                case UINT64_ARR:
                case INT64_ARR:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, long[].class);
                    break;
                case FLOAT:
                case DOUBLE:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, java.lang.Double.TYPE);
                    break;
                case FLOAT_ARR:
                case DOUBLE_ARR:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, double[].class);
                    break;
                case STRING:
                case JSON:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, String.class);
                    break;
                case STRING_ARR:
                case JSON_ARR:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, String[].class);
                    break;
                case BOOLEAN:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, java.lang.Boolean.TYPE);
                    break;
                case BOOLEAN_ARR:
                    thresholdAttributeValue = gson.fromJson(attributeValueJson, boolean[].class);
                    break;
                default:
                    thresholdAttributeValue = null;
                    break;
            }

            // Each lookup step passes null on when the step before it found nothing. A condition
            // on a missing network, device, resource or capability is therefore built with a null
            // capability instead of failing, unlike the resource and action adapters above.
            final Network network = deserializationJobs.get(networkId);
            final Device device = null == network ? null : network.getDevice(deviceNodeId);
            final Resource resource = null == device ? null : device.getResource(resourceEui);
            final Capability capability = null == resource ? null : resource.getCapability(Capability.CapabilityId.getEnum(capabilityId));

            final int id = jsonObject.get("ruleResCondId").getAsInt();

            // The operator is passed as its int code.
            return new ResourceCondition(id, capability, attributeId, operatorType.getInt(), conditionDuration,
                    attributeDataType, thresholdAttributeValue);
        });

        // Created before any BUILDER adapter is registered, so the zone, scene and rule lambdas
        // below can capture it as a final local.
        final Gson localGson = localBuilder.create();

        // Resources in a zone are listed as reference records, so they are read through localGson
        // and resolve to resources already attached to the network's devices. This is why the
        // network adapter adds devices before zones.
        BUILDER.registerTypeAdapter(Zone.class, (JsonDeserializer<Zone>) (json, typeOfT, context) -> {
            final Type resourceSetType = new TypeToken<HashSet<Resource>>() {
            }.getType();
            final JsonObject jsonObject = json.getAsJsonObject();

            final int zoneId = jsonObject.get("zoneId").getAsInt();
            final String zoneName = jsonObject.get("zoneName").getAsString();
            final HashSet<Resource> resources = localGson.fromJson(jsonObject.get("resourceArr"), resourceSetType);
            // The zone is made with no parent. The network adapter sets the parent after it adds
            // the zone.
            final Zone zone = Factory.createZone(zoneId, null);

            zone.internalSetName(zoneName);

            for (final Resource resource : resources) {
                zone.internalAddResource(resource);
                // The link is set on both sides. The network adapter's default-zone pass later
                // checks this pairing through containsResource.
                resource.internalSetParentZone(zone);
            }

            return zone;
        });

        // Builds a full scene whose actions are read through localGson. Each action becomes a new
        // ResourceAction pointing at a capability already attached to the network.
        BUILDER.registerTypeAdapter(Scene.class, (JsonDeserializer<Scene>) (json, typeOfT, context) -> {
            final Type resourceActionArrayMapType = new TypeToken<HashMap<Integer, ResourceAction>>() {
            }.getType();
            final JsonObject jsonObject = json.getAsJsonObject();

            final JsonElement nameEle = jsonObject.get("sceneName");
            // Name and metadata are optional. An absent key leaves the value null and passes null
            // to the setter.
            final String sceneName = null != nameEle ? nameEle.getAsString() : null;
            final JsonElement metadataEle = jsonObject.get("sceneMetadata");
            final String sceneMetadata = null != metadataEle ? metadataEle.getAsString() : null;

            final int sceneId = jsonObject.get("sceneId").getAsInt();
            // The actions are read as a map with integer keys, and only its values are added to
            // the scene.
            final HashMap<Integer, ResourceAction> resourceActionMap = localGson.fromJson(jsonObject.get("resrcActionArr"), resourceActionArrayMapType);

            final Scene scene = Factory.createScene(sceneId, null);

            scene.internalSetName(sceneName);
            scene.internalSetMetadata(sceneMetadata);

            for (final ResourceAction resourceAction : resourceActionMap.values())
                scene.internalAddResourceAction(resourceAction);

            return scene;
        });

        // Builds a rule from four lists read through localGson. Resource conditions and actions
        // resolve against attached capabilities. Scene actions resolve against the network's
        // attached scenes, so scenes must be added to the network before rules are read.
        BUILDER.registerTypeAdapter(Rule.class, (JsonDeserializer<Rule>) (json, typeOfT, context) -> {
            final Type resourceConditionArrayType = new TypeToken<List<ResourceCondition>>() {
            }.getType();
            final Type scheduleConditionArrayType = new TypeToken<List<ScheduleCondition>>() {
            }.getType();
            final Type resourceActionArrayType = new TypeToken<List<ResourceAction>>() {
            }.getType();
            final Type sceneActionArrayType = new TypeToken<List<Scene>>() {
            }.getType();
            final JsonObject jsonObject = json.getAsJsonObject();

            final JsonElement nameEle = jsonObject.get("ruleName");

            final int ruleId = jsonObject.get("ruleId").getAsInt();
            // Only a JSON string is taken as the name. For example, "ruleName": 5 or an array
            // gives null, and "ruleName": "x" gives "x".
            final String ruleName = null == nameEle || !nameEle.isJsonPrimitive() || !nameEle.getAsJsonPrimitive().isString() ? null : nameEle.getAsString();
            final List<ResourceCondition> resourceConditions = localGson.fromJson(jsonObject.get("resrcCondnArr"), resourceConditionArrayType);
            final List<ScheduleCondition> scheduleConditions = localGson.fromJson(jsonObject.get("schedCondnArr"), scheduleConditionArrayType);
            final List<ResourceAction> resourceActions = localGson.fromJson(jsonObject.get("resrcActionArr"), resourceActionArrayType);
            final List<Scene> scenes = localGson.fromJson(jsonObject.get("sceneActionArr"), sceneActionArrayType);
            final Rule rule = Factory.createRule(ruleId, null);

            rule.internalSetName(ruleName);
            // Each internalClearAdd call replaces whatever the new rule held for that group with
            // the list just read.
            rule.internalClearAddSceneActions(scenes);
            rule.internalClearAddResourceActions(resourceActions);
            rule.internalClearAddResourceConditions(resourceConditions);
            rule.internalClearAddScheduleConditions(scheduleConditions);

            return rule;
        });

        // Builds the root of the graph. Its children are read in a fixed order because later
        // groups look up objects added by earlier ones: devices first, then zones, which reference
        // resources, then scenes, then rules, which reference scenes and capabilities.
        BUILDER.registerTypeAdapter(Network.class, new JsonDeserializer<Network>() {
            @Override
            public Network deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                final JsonObject jsonObject = json.getAsJsonObject();
                // Each enum value is first taken out as a string, and that string is then given to
                // fromJson as JSON text for the enum type.
                final Network.UserRole userRole = GSON.fromJson(jsonObject.get("networkUserRole").getAsString(), Network.UserRole.class);
                final Network.AccessType accessType = GSON.fromJson(jsonObject.get("networkAccessType").getAsString(), Network.AccessType.class);
                final Network.NetworkType networkType = GSON.fromJson(jsonObject.get("networkType").getAsString(), Network.NetworkType.class);
                final String networkId = jsonObject.get("networkId").getAsString();
                final String networkName = jsonObject.get("networkName").getAsString();

                // A second read of the same networkId while one is in progress is rejected. This
                // stops two graphs from sharing one registry entry. The entry is registered here,
                // before any child is read, because the reference adapters used by zones, scenes
                // and rules look the network up in it.
                final Network network = Factory.createNetwork(networkId);
                // putIfAbsent returns null only when this call stored the entry, so only the first
                // read for a given networkId goes on.
                if (null == deserializationJobs.putIfAbsent(networkId, network)) {

                    network.internalSetName(networkName);
                    network.internalSetUserRole(userRole);
                    network.internalSetAccessType(accessType);
                    network.internalSetNetworkType(networkType);

                    try {

                    final Type devicesMapType = new TypeToken<HashMap<Long, Device>>() {
                    }.getType();
                    // Gson returns null for an absent key, so each group below is added only when
                    // its map is present.
                    final HashMap<Long, Device> deviceMap = GSON.fromJson(jsonObject.get("networkDevices"), devicesMapType);

                    if (null != deviceMap)
                        for (final Device device : deviceMap.values()) {
                            network.internalAddDevice(device);
                            // The parent link is set here, because the device adapter builds each
                            // device with a null parent.
                            device.internalSetParent(network);
                        }

                    final Type zonesMapType = new TypeToken<HashMap<Integer, Zone>>() {
                    }.getType();
                    final HashMap<Integer, Zone> zoneMap = GSON.fromJson(jsonObject.get("networkZones"), zonesMapType);

                    if (null != zoneMap)
                        for (final Zone zone : zoneMap.values()) {
                            network.internalAddZone(zone);
                            zone.internalSetParent(network);
                        }

                    // add all the resources that have not been assigned to a zone to the default zone
                    if (null != deviceMap) {
                        // Zone 0 serves as the default zone. If devices exist but no zone 0 was
                        // read, requireNonNull throws, and the finally block still removes the
                        // registry entry.
                        final Zone defaultZone = network.getZone(0);
                        Objects.requireNonNull(defaultZone);

                        for (final Device d : deviceMap.values())
                            for (final Resource r : d) {
                                final Zone parentZone = r.getParentZone();

                                // A resource is moved to the default zone when it has no zone or
                                // its zone does not list it. For example, a resource whose JSON
                                // appears under no zone has a null parent zone here and ends up in
                                // zone 0.
                                if (null == parentZone || !parentZone.containsResource(r)) {
                                    Log.d(TAG, "inconsistency detected: resource:" + r + ", zone: " + r.getParentZone() + ", assigning to default zone");
                                    defaultZone.internalAddResource(r);
                                    r.internalSetParentZone(defaultZone);
                                }
                            }
                    }

                    final Type scenesMapType = new TypeToken<HashMap<Integer, Scene>>() {
                    }.getType();
                    // Scenes are read after zones and before rules, because the local Scene
                    // adapter used inside rules finds scenes through network.getScene.
                    final HashMap<Integer, Scene> sceneMap = GSON.fromJson(jsonObject.get("networkScenes"), scenesMapType);

                    if (null != sceneMap)
                        for (final Scene scene : sceneMap.values()) {
                            network.internalAddScene(scene);
                            scene.internalSetParent(network);
                        }

                    final Type rulesMapType = new TypeToken<HashMap<Integer, Rule>>() {
                    }.getType();
                    // Rules are read last, since their conditions and actions need the devices and
                    // scenes added above.
                    final HashMap<Integer, Rule> ruleMap = GSON.fromJson(jsonObject.get("networkRules"), rulesMapType);

                    if (null != ruleMap)
                        for (final Rule rule : ruleMap.values()) {
                            network.internalAddRule(rule);
                            rule.internalSetParent(network);
                        }

                    return network;
                    } finally {
                        // The entry is removed whether the network was read or a step above
                        // threw, so a failed read does not block later reads of this network.
                        deserializationJobs.remove(networkId);
                    }
                } else
                    throw new JsonParseException("Network deserialization already in progress");
            }
        });

        // Builds a device from its JSON. Every descriptive field is optional, and only fields that
        // are present are set, so absent ones keep the values Factory.createDevice gives.
        BUILDER.registerTypeAdapter(Device.class, new JsonDeserializer<Device>() {
            @Override
            public Device deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                final JsonObject jsonObject = json.getAsJsonObject();
                final long deviceNodeId = jsonObject.get("gatewayNodeId").getAsLong();
                // An absent powerSource or receiverType gives null, which is skipped below.
                final PowerSource powerSource = GSON.fromJson(jsonObject.get("powerSource"), PowerSource.class);
                final ReceiverType receiverType = GSON.fromJson(jsonObject.get("receiverType"), ReceiverType.class);

                final JsonElement jsonName = jsonObject.get("deviceName");
                final JsonElement jsonDevicePsn = jsonObject.get("devicePsn");
                final JsonElement jsonProductName = jsonObject.get("productName");
                final String name = null == jsonName ? null : jsonName.getAsString();
                final String devicePsn = null == jsonDevicePsn ? null : jsonDevicePsn.getAsString();
                final String productName = null == jsonProductName ? null : jsonProductName.getAsString();
                final JsonElement jsonMake = jsonObject.get("make");
                final JsonElement jsonModel = jsonObject.get("model");
                final JsonElement jsonFirmwareVersion = jsonObject.get("firmwareVersion");
                final JsonElement jsonIsExtendable = jsonObject.get("isExtendable");
                final String make = null == jsonMake ? null : jsonMake.getAsString();
                final String model = null == jsonModel ? null : jsonModel.getAsString();
                final String firmwareVersion = null == jsonFirmwareVersion ? null : jsonFirmwareVersion.getAsString();
                // An absent isExtendable counts as false.
                final boolean isExtendable = null != jsonIsExtendable && jsonIsExtendable.getAsBoolean();

                Log.d(TAG, "deserialize: Device name: " + name + " ,psn: " + devicePsn + " ,productName: " + productName + " ,make: " + make + " ," +
                        "model: " + model + " ,firmwareVersion: " + firmwareVersion + " ,isExtendable: " + isExtendable);

                // An absent protocolIdArr gives a null array, and it is set on the device as it
                // is.
                final int[] protocolsSupported = GSON.fromJson(jsonObject.get("protocolIdArr"), int[].class);
                // Built with a null parent. The network adapter sets the parent when it adds the
                // device.
                final Device device = Factory.createDevice(deviceNodeId, null);

                device.internalSetExtendable(isExtendable);
                device.internalSetProtocolSupported(protocolsSupported);

                if (null != name)
                    device.internalSetName(name);

                if (null != devicePsn)
                    device.internalSetDevicePsn(devicePsn);

                if (null != productName)
                    device.internalSetProductName(productName);

                if (null != make)
                    device.internalSetMake(make);

                if (null != model)
                    device.internalSetModel(model);

                if (null != firmwareVersion)
                    device.internalSetFirmwareVersion(firmwareVersion);

                if (null != powerSource)
                    device.internalSetPowerSource(powerSource);

                if (null != receiverType)
                    device.internalSetReceiverType(receiverType);

                final Type resourceMapType = new TypeToken<HashMap<String, Resource>>() {
                }.getType();
                // Resources are keyed by string in the JSON map. Only the values are kept, and
                // each one is linked back to this device.
                final HashMap<String, Resource> resourceMap = GSON.fromJson(jsonObject.get("resourceMap"), resourceMapType);

                if (null != resourceMap)
                    for (final Resource resource : resourceMap.values()) {
                        device.internalAddResource(resource);
                        resource.internalSetParentDevice(device);
                    }

                return device;
            }
        });

        // Builds a full resource with its capabilities. It is used wherever GSON reads a Resource,
        // here only inside a device's resourceMap; zones, scenes and rules use the lookup adapter
        // in localGson instead.
        BUILDER.registerTypeAdapter(Resource.class, new JsonDeserializer<Resource>() {
            @Override
            public Resource deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                final JsonObject jsonObject = json.getAsJsonObject();
                final JsonElement jsonMetadata = jsonObject.get("metadata");
                final JsonElement jsonName = jsonObject.get("resourceName");
                final String name = null == jsonName ? null : jsonName.getAsString();
                final String metadata = null == jsonMetadata ? null : jsonMetadata.getAsString();
                final JsonElement jsonManufacturer = jsonObject.get("manufacturer");
                final JsonElement jsonModel = jsonObject.get("model");
                final JsonElement jsonFirmware = jsonObject.get("firmwareVersion");
                final String manufacturer = null == jsonManufacturer ? null : jsonManufacturer.getAsString();
                final String model = null == jsonModel ? null : jsonModel.getAsString();
                final String firmware = null == jsonFirmware ? null : jsonFirmware.getAsString();

                Log.d(TAG, "deserialize: Resource manufacturer: " + manufacturer + " ,model: " + model + " ,firmware: " + firmware);

                final String resourceEui = jsonObject.get("resourceEui").getAsString();
                // Both parent references start null. The device adapter sets the parent device,
                // and the zone adapter or the network's default-zone pass sets the parent zone.
                final Resource resource = Factory.createResource(resourceEui, null, null);

                if (null != name)
                    resource.internalSetName(name);

                if (null != metadata)
                    resource.internalSetMetadata(metadata);

                if (null != manufacturer)
                    resource.internalSetManufacturer(manufacturer);

                if (null != model)
                    resource.internalSetModel(model);

                if (null != firmware)
                    resource.internalSetFirmware(firmware);

                final PowerSource powerSource = GSON.fromJson(jsonObject.get("powerSource"), PowerSource.class);
                final ReceiverType receiverType = GSON.fromJson(jsonObject.get("receiverType"), ReceiverType.class);
                // Power source, receiver type and protocol are each optional, and a null from an
                // absent key is skipped below.
                final RadioProtocol protocol = GSON.fromJson(jsonObject.get("protocolId"), RadioProtocol.class);

                if (null != powerSource)
                    resource.internalSetPowerSource(powerSource);

                if (null != receiverType)
                    resource.internalSetReceiverType(receiverType);

                if (null != protocol)
                    resource.internalSetProtocol(protocol);

                final Type capabilityMapType = new TypeToken<HashMap<Capability.CapabilityId, Capability>>() {
                }.getType();
                final HashMap<Capability.CapabilityId, Capability> capabilityMap = GSON.fromJson(jsonObject.get("capabilityMap"), capabilityMapType);

                if (null != capabilityMap)
                    for (final Capability capability : capabilityMap.values()) {
                        resource.internalAddCapability(capability);
                        capability.internalSetParent(resource);
                    }

                return resource;
            }
        });

        // Builds a capability, its command set and its attributes.
        BUILDER.registerTypeAdapter(Capability.class, new JsonDeserializer<Capability>() {
            @Override
            public Capability deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                final JsonObject jsonObject = json.getAsJsonObject();
                // The id is read as the enum constant's name, not its number. A name that matches
                // no constant makes valueOf throw IllegalArgumentException.
                final Capability.CapabilityId capabilityId = Capability.CapabilityId.valueOf(jsonObject.get("capabilityId").getAsString());
                final JsonElement jsonName = jsonObject.get("capabilityName");
                final String name = null == jsonName ? null : jsonName.getAsString();
                // The factory takes the numeric code of the capability id that was just parsed.
                final Capability capability = Factory.createCapability(capabilityId.getInt(), null);

                if (null != name)
                    capability.internalSetName(name);

                final Type commandArrayType = new TypeToken<HashSet<Integer>>() {
                }.getType();
                // Reading the commands into a set drops duplicates. For example, [1, 2, 2] becomes
                // {1, 2} and then an int[] of length 2, in the set's iteration order.
                final HashSet<Integer> commandArray = GSON.fromJson(jsonObject.get("commandArray"), commandArrayType);
                final int[] commandArr = new int[commandArray.size()];
                int index = 0;

                for (final Integer cmd : commandArray) {
                    commandArr[index] = cmd;
                    index++;
                }

                // The array is sized from the set, so it holds each distinct command once, and it
                // replaces the capability's standard command set.
                capability.clearAndSetStandardCommandSet(commandArr);

                final Type attributeMapType = new TypeToken<HashMap<Integer, Attribute>>() {
                }.getType();
                final HashMap<Integer, Attribute> attributeMap = GSON.fromJson(jsonObject.get("attributeMap"), attributeMapType);

                if (null != attributeMap)
                    for (final Attribute attribute : attributeMap.values()) {
                        capability.internalAddAttribute(attribute);
                        attribute.internalSetParent(capability);
                    }

                return capability;
            }
        });

        // Builds an attribute, choosing the Java types of its values from its declared data type.
        BUILDER.registerTypeAdapter(Attribute.class, new JsonDeserializer<Attribute>() {
            @Override
            public Attribute deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                final JsonObject jsonObject = json.getAsJsonObject();
                final JsonElement idJson = jsonObject.get("attributeId");
                final JsonElement nameJson = jsonObject.get("name");
                final JsonElement descJson = jsonObject.get("description");
                final JsonElement minReportJson = jsonObject.get("minReportingInterval");
                final JsonElement maxReportJson = jsonObject.get("maxReportingInterval");

                // The id is the only field checked before use. A record without it is rejected
                // with the whole JSON in the message.
                if (null == idJson)
                    throw new JsonParseException("unknown attribute: " + json);

                final int id = idJson.getAsInt();
                final String name = null == nameJson ? null : nameJson.getAsString();
                final String description = null == descJson ? null : descJson.getAsString();
                // An absent reporting interval becomes Long.MAX_VALUE, so the attribute is never
                // left without a value.
                final long minReportingInterval = null == minReportJson ? Long.MAX_VALUE : minReportJson.getAsLong();
                final long maxReportingInterval = null == maxReportJson ? Long.MAX_VALUE : maxReportJson.getAsLong();
                // arrayLength has no default and must be present.
                final int arrayLength = jsonObject.get("arrayLength").getAsInt();

                Log.d(TAG, "deserialize: id: " + id + ", name: " + name + " ,description: " + description + " ,arrayLength: " + arrayLength);

                final Attribute.DataType dataType = GSON.fromJson(jsonObject.get("attributeDataType"), Attribute.DataType.class);
                final Class<?> defaultValueClass;
                final Class<?> currentValueClass;

                // Min, max and default always use the scalar element type, and the current value
                // may be an array. For example, UINT16_ARR reads min, max and default as int and
                // value as int[]. The integer type widths match those in the ResourceCondition
                // adapter.
                switch (dataType) {
                    case UINT8:
                    case UINT16:
                    case INT8:
                    case INT16:
                    case INT32:
                        defaultValueClass = java.lang.Integer.TYPE;
                        currentValueClass = defaultValueClass;
                        break;
                    case UINT32:
                    case UINT64:
                    case INT64:
                        defaultValueClass = java.lang.Long.TYPE;
                        currentValueClass = defaultValueClass;
                        break;
                    case UINT8_ARR:
                    case UINT16_ARR:
                    case INT8_ARR:
                    case INT16_ARR:
                    case INT32_ARR:
                        defaultValueClass = java.lang.Integer.TYPE;
                        currentValueClass = int[].class;
                        break;
                    case UINT32_ARR:
                    case UINT64_ARR:
                    case INT64_ARR:
                        defaultValueClass = java.lang.Long.TYPE;
                        currentValueClass = long[].class;
                        break;
                    case FLOAT:
                    case DOUBLE:
                        defaultValueClass = java.lang.Double.TYPE;
                        currentValueClass = defaultValueClass;
                        break;
                    case FLOAT_ARR:
                    case DOUBLE_ARR:
                        defaultValueClass = java.lang.Double.TYPE;
                        currentValueClass = double[].class;
                        break;
                    case STRING:
                    case JSON:
                        defaultValueClass = String.class;
                        currentValueClass = defaultValueClass;
                        break;
                    case STRING_ARR:
                    case JSON_ARR:
                        defaultValueClass = String.class;
                        currentValueClass = String[].class;
                        break;
                    case BOOLEAN:
                        defaultValueClass = java.lang.Boolean.TYPE;
                        currentValueClass = defaultValueClass;
                        break;
                    case BOOLEAN_ARR:
                        defaultValueClass = java.lang.Boolean.TYPE;
                        currentValueClass = boolean[].class;
                        break;
                    default:
                        defaultValueClass = null;
                        currentValueClass = null;
                        break;
                }

                // Any data type outside the switch leaves both classes null and is rejected here,
                // before any value is read.
                if (null == defaultValueClass)
                    throw new JsonParseException("unknown data type");

                final Object minValue = GSON.fromJson(jsonObject.get("minValue"), defaultValueClass);
                final Object maxValue = GSON.fromJson(jsonObject.get("maxValue"), defaultValueClass);
                final Object defaultValue = GSON.fromJson(jsonObject.get("defaultValue"), defaultValueClass);
                // An absent key gives a null value for any of these four, and the null is stored
                // as it is.
                final Object currentValue = GSON.fromJson(jsonObject.get("value"), currentValueClass);

                Log.d(TAG, "deserialize: minValue: " + minValue + ", maxValue: " + maxValue + ", defaultValue: " + defaultValue + ", currentValue: " +
                        currentValue);

                // Built with a null parent. The capability adapter sets the parent when it adds
                // the attribute.
                final Attribute attribute = Factory.createAttribute(id, null);

                if (null != name)
                    attribute.internalSetName(name);

                if (null != description)
                    attribute.internalSetDescription(description);

                attribute.internalSetDataType(dataType.getInt());
                attribute.internalSetArrayLength(arrayLength);
                attribute.internalSetMinValue(minValue);
                attribute.internalSetMaxValue(maxValue);
                attribute.internalSetCurrentValue(currentValue);
                attribute.internalSetDefaultValue(defaultValue);
                attribute.internalSetMinReportingInterval(minReportingInterval);
                attribute.internalSetMaxReportingInterval(maxReportingInterval);

                return attribute;
            }
        });

        // Created only after all BUILDER adapters are registered, since a Gson instance keeps the
        // adapters its builder held when create() was called.
        GSON = BUILDER.create();
    }

    /**
     * Parses the JSON text as one Network. A second call for a networkId whose read is still
     * running throws JsonParseException.
     */
    static Network deserialize(final String json) {
        return GSON.fromJson(json, Network.class);
    }
}
