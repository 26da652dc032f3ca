/*
 * Tests InfoRequest and its parameter values writing to JSON and reading back, ContentSearch time
 * and identifier forms, getRegex identifiers at each level of the network tree,
 * InfoRequest.getDevice, and ApplianceInfo decoding. Reads go through a Gson made from
 * Command.GSON_BUILDER, so the adapters registered on that builder decide what each value reads
 * back as. The contentSearch helper fills a ContentSearch with fixed times and with identifiers
 * taken from the fixture's motion capability and network, and several assertions compare against
 * those values.
 */
package buzz.getcoco.iot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import org.junit.Test;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Info requests and appliance info.
 */
public class InfoRequestTest {
    private final Fixture fixture = new Fixture();
    private final Gson gson = Command.GSON_BUILDER.create();

    @Test
    public void writesAndReadsBackEveryParameterValue() {
        final InfoRequest.ListenPort listenPort = new InfoRequest.ListenPort();
        listenPort.portCount = 2;
        listenPort.transportType = CapabilityTunnel.TransportType.UDP;
        final InfoRequest.ContentPlayback playback = new InfoRequest.ContentPlayback();
        playback.contentId = 12;
        playback.streamProtocol = CapabilityStorageControl.StreamProtocol.RTSP;
        final InfoRequest.UserDefined userDefined = new InfoRequest.UserDefined();
        userDefined.request = "hello";
        // The search source is the camera resource's identifier, and its brand criteria must read
        // back as BrandSearchCriteria with the query intact.
        final InfoRequest.Search search = new InfoRequest.Search(5, 1, Parameter.SearchType.BRAND,
                new Identifier.SourceIdentifier(InfoRequest.ContentSearch.getRegex(fixture.camera)), InfoRequest.SortType.CREATED_TIME,
                InfoRequest.SortOrder.DESCENDING, new InfoRequest.BrandSearchCriteria(CapabilityRemoteControl.Category.TV, "acme"));
        // The USERNAME key carries a UserDefined value; the read copy holds null for it, so the
        // written tree is set to a JSON null there before the final comparison.
        final List<Parameter<InfoRequest.Value>> mandatory = Arrays.asList(
                new Parameter<>(Parameter.Key.AVAIL_LISTEN_PORT, listenPort),
                new Parameter<>(Parameter.Key.CONTENT_SEARCH, contentSearch()),
                new Parameter<>(Parameter.Key.CONTENT_PLAYBACK, playback),
                new Parameter<>(Parameter.Key.USER_DEFINED, userDefined),
                new Parameter<>(Parameter.Key.REMOTE_SEARCH, search),
                new Parameter<>(Parameter.Key.USERNAME, userDefined));
        final List<Parameter<InfoRequest.Value>> optional = Arrays.asList(
                new Parameter<>(Parameter.Key.REMOTE_PAIRING_CODES, new InfoRequest.RemotePairingCode(7, CapabilityRemoteControl.Category.TV, fixture.camera)),
                new Parameter<>(Parameter.Key.REMOTE_PAIR_CAPABILITIES, new InfoRequest.RemotePairingCapabilities(8, CapabilityRemoteControl.Category.SET_TOP_BOX, fixture.camera)),
                new Parameter<>(Parameter.Key.REMOTE_BUTTON_INFO, new InfoRequest.RemoteButtonInfo("ac1", "cam")),
                new Parameter<>(Parameter.Key.STREAM_BUFFER_SIZES, new Parameter.BufferSizeValue()),
                new Parameter<>(Parameter.Key.PAIRING_TYPE, new Parameter.PairingTypeValue()),
                new Parameter<>(Parameter.Key.TIMEZONE, new Parameter.TimeZoneValue()));

        // toJson gives a tree that Gson reads straight back into an InfoRequest.
        final JsonElement written = new InfoRequest("query", mandatory, optional).toJson();
        final InfoRequest read = gson.fromJson(written, InfoRequest.class);

        assertEquals("query", read.messageText);
        // Keys come back in the order the parameters were listed.
        assertArrayEquals(new Parameter.Key[]{Parameter.Key.AVAIL_LISTEN_PORT, Parameter.Key.CONTENT_SEARCH, Parameter.Key.CONTENT_PLAYBACK,
                Parameter.Key.USER_DEFINED, Parameter.Key.REMOTE_SEARCH, Parameter.Key.USERNAME}, read.mandatoryKeys());
        assertEquals(Parameter.Key.TIMEZONE, read.optionalKeys()[5]);
        assertNull(read.mandatoryParameters.get(5).value);
        final InfoRequest.Search readSearch = (InfoRequest.Search) read.mandatoryParameters.get(4).value;
        assertEquals("acme", ((InfoRequest.BrandSearchCriteria) readSearch.criteria).brandSearchQuery);
        assertEquals("cam", readSearch.source.getResourceEui());
        assertEquals(Instant.ofEpochSecond(90), ((InfoRequest.ContentSearch) read.mandatoryParameters.get(1).value).startTime);
        // The value reads back as a PairingTypeValue, keeping its own class.
        assertTrue(read.optionalParameters.get(4).value instanceof Parameter.PairingTypeValue);
        // With that one entry set to null, writing the read copy must give exactly the first tree,
        // so every other value round-trips unchanged.
        written.getAsJsonObject().getAsJsonArray("mandatoryInfoRequestArr").get(5).getAsJsonObject().add("value", JsonNull.INSTANCE);
        assertEquals(written, read.toJson());
    }

    @Test
    public void readsContentSearchTimesAsTextOrEpochSeconds() {
        // The start time is written as ISO-8601 text, 90 seconds after the epoch, and ASCENDING as
        // 1.
        final JsonObject json = gson.toJsonTree(contentSearch()).getAsJsonObject();
        assertEquals("1970-01-01T00:01:30Z", json.get("startEpochTime").getAsString());
        assertEquals(1, json.get("sortByOrder").getAsInt());
        // The end time is replaced by plain epoch seconds and offsetIndex by 5,000,000,000, beyond
        // int range; both read back unchanged.
        json.addProperty("endEpochTime", 60);
        json.addProperty("offsetIndex", 5_000_000_000L);
        // With the trigger identifier removed, reading gives an identifier with capability id -1
        // and a null network id instead of a null field.
        json.remove("uploadTriggeredUri");
        final InfoRequest.ContentSearch read = gson.fromJson(json, InfoRequest.ContentSearch.class);
        assertEquals(Instant.ofEpochSecond(90), read.startTime);
        assertEquals(Instant.ofEpochSecond(60), read.endTime);
        assertEquals(5_000_000_000L, read.offsetIndex);
        assertEquals(StorageContentMetadata.TriggerType.MOTION, read.triggerType);
        assertEquals(InfoRequest.SortOrder.ASCENDING, read.sortOrder);
        assertEquals(-1, read.uploadTriggeredUri.getCapabilityId());
        assertNull(read.uploadTriggeredUri.getNetworkId());
        // The sourceUri built from the motion capability keeps that capability's id.
        assertEquals(CapabilityMotionSensing.ID.getInt(), read.sourceUri.getCapabilityId());

        // A ContentSearch with only content and trigger types writes its null sort fields and
        // times explicitly, while absent identifiers are left out; AUDIO and SCHEDULE both appear
        // as 2.
        final String bare = gson.toJson(new InfoRequest.ContentSearch(StorageContentMetadata.ContentType.AUDIO, StorageContentMetadata.TriggerType.SCHEDULE));
        assertEquals("{\"reqSearchCount\":0,\"contentType\":2,\"uploadTriggerType\":2,\"offsetIndex\":0,\"sortByOrder\":null,"
                + "\"sortByType\":null,\"startEpochTime\":null,\"endEpochTime\":null}", bare);
        final InfoRequest.ContentSearch readBare = gson.fromJson(bare, InfoRequest.ContentSearch.class);
        // Null times read back as Instant.EPOCH, while null sort fields stay null.
        assertEquals(Instant.EPOCH, readBare.startTime);
        assertEquals(Instant.EPOCH, readBare.endTime);
        assertNull(readBare.sortOrder);
        assertNull(readBare.sortType);
    }

    /**
     * getRegex fills the identifier down to the level of its argument and leaves lower levels at
     * defaults, -1 for capability and attribute ids. The network gives "net-1" only; the device
     * adds node id 1 but no resource EUI; the resource adds "cam" with capability -1; motor
     * control adds capability 19 with attribute -1; the speed attribute adds attribute 2.
     */
    @Test
    public void fillsIdentifiersOneLevelFurtherEach() {
        final Attribute speed = fixture.motor.getAttribute(CapabilityMotorControl.AttributeId.SPEED_RPM);
        assertEquals("{\"networkId\":\"net-1\",\"gatewayNodeId\":0,\"capabilityId\":-1,\"attributeId\":-1,\"zoneId\":0,\"sceneId\":0,\"ruleId\":0}",
                InfoRequest.ContentSearch.getRegex(fixture.network).toJsonTree().toString());
        assertEquals(1, InfoRequest.ContentSearch.getRegex(fixture.network.getDevice(1)).getDeviceNodeId());
        assertNull(InfoRequest.ContentSearch.getRegex(fixture.network.getDevice(1)).getResourceEui());
        assertEquals("cam", InfoRequest.ContentSearch.getRegex(fixture.camera).getResourceEui());
        assertEquals(-1, InfoRequest.ContentSearch.getRegex(fixture.camera).getCapabilityId());
        assertEquals(19, InfoRequest.ContentSearch.getRegex(fixture.motor).getCapabilityId());
        assertEquals(-1, InfoRequest.ContentSearch.getRegex(fixture.motor).getAttributeId());
        assertEquals(2, InfoRequest.ContentSearch.getRegex(speed).getAttributeId());
    }

    @Test
    public void findsTheDeviceOfARequest() {
        // getDevice finds device 1 by network id and node id; an unknown network id, or a request
        // with no network, gives null.
        assertSame(fixture.network.getDevice(1), new InfoRequest("net-1", 1, "m", null, null).getDevice());
        assertNull(new InfoRequest("net-9", 1, "m", null, null).getDevice());
        assertNull(new InfoRequest("m", null).getDevice());
        // A null mandatory list gives an empty key array rather than throwing.
        assertEquals(0, new InfoRequest("m", null).mandatoryKeys().length);
    }

    @Test
    public void decodesApplianceInfo() {
        // With attributeDataType 24 each value arrives as a JSON object; Gson reads its numbers as
        // doubles, so the value text shows 3.0 where the input had 3.
        final Attribute.ApplianceInfo info = gson.fromJson("{\"appliances\":[{\"applianceId\":\"ac1\",\"capAttribValuesArray\":["
                + "{\"capabilityId\":24,\"attributeId\":0,\"attributeDataType\":24,\"attributeValue\":{\"modes\":[{\"mode\":2,"
                + "\"minTemperatureCelsius\":16,\"supportedFanSpeedsArr\":[1,2],\"editableSettings\":[\"temperatureCelsius\"]}]}},"
                + "{\"capabilityId\":24,\"attributeId\":1,\"attributeDataType\":24,\"attributeValue\":{\"mode\":3,\"modeSettings\":"
                + "[{\"mode\":3,\"temperatureCelsius\":21.5,\"powerOnFlag\":true}]}}]}]}",
                Attribute.ApplianceInfoContainer.class).getApplianceInfo()[0];
        assertEquals("{\"mode\":3.0,\"modeSettings\":[{\"mode\":3.0,\"temperatureCelsius\":21.5,\"powerOnFlag\":true}]}",
                info.getAttributeValue(CapabilityHvacControl.AttributeId.MODE_SETTINGS));
        // Mode 2 is expected as COOL with a minimum of 16; editableSettings names only
        // temperatureCelsius, and the test expects temperature setting supported but fan speed
        // setting not, although the mode lists fan speeds.
        final Attribute.ModesAttributeValue mode = info.getAsSupportedModes().get(0);
        assertEquals(CapabilityHvacControl.Mode.COOL, mode.getMode());
        assertEquals(16, mode.getMinTempCelsius());
        assertTrue(mode.supportsTemperatureSetting());
        assertFalse(mode.supportsFanSpeedSetting());
        // Current mode 3 reads as HEAT, and the per-mode entry keeps temperature 21.5.
        final Attribute.HvacSettings settings = info.getAsHvacSettings();
        assertEquals(CapabilityHvacControl.Mode.HEAT, settings.getCurrentMode());
        assertEquals(CapabilityHvacControl.Mode.HEAT, settings.getHvacModeCurrentInfo().get(0).getMode());
        assertEquals(21.5, settings.getHvacModeCurrentInfo().get(0).getTemperatureCelsius(), 0);

        // String values that are not valid JSON give an empty mode list and null settings instead
        // of an exception.
        final Attribute.ApplianceInfo malformed = gson.fromJson("{\"capAttribValuesArray\":["
                + "{\"capabilityId\":24,\"attributeId\":0,\"attributeDataType\":2,\"attributeValue\":\"{modes\"},"
                + "{\"capabilityId\":24,\"attributeId\":1,\"attributeDataType\":2,\"attributeValue\":\"[\"}]}", Attribute.ApplianceInfo.class);
        assertEquals(0, malformed.getAsSupportedModes().size());
        assertNull(malformed.getAsHvacSettings());
    }

    /**
     * Start 90 s and end 120 s after the epoch, offset 3, ascending; the source is the motion
     * capability and the trigger the whole network, so identifier tests can check both depths.
     */
    private InfoRequest.ContentSearch contentSearch() {
        final InfoRequest.ContentSearch search = new InfoRequest.ContentSearch(StorageContentMetadata.ContentType.IMAGE,
                StorageContentMetadata.TriggerType.MOTION);
        search.startTime = Instant.ofEpochSecond(90);
        search.endTime = Instant.ofEpochSecond(120);
        search.offsetIndex = 3;
        search.sortOrder = InfoRequest.SortOrder.ASCENDING;
        search.sourceUri = new Identifier.SourceIdentifier(InfoRequest.ContentSearch.getRegex(fixture.motion));
        search.uploadTriggeredUri = new Identifier.TriggerIdentifier(InfoRequest.ContentSearch.getRegex(fixture.network));
        return search;
    }
}
