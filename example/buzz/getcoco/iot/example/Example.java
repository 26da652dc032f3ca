/*
 * Lines run in a fixed order: `CocoClient.init` registers the Gson adapters before the shared Gson
 * is built from `Command.GSON_BUILDER`. Every JSON print then goes through that one Gson. The
 * nested walk over devices, resources, capabilities and attributes also leaves in `motor` and
 * `media` the last matching capability it meets. Those two drive the optional pan and stream
 * steps. The scene, rule and info-request steps after them do not depend on the walk.
 */
package buzz.getcoco.iot.example;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Collections;

import buzz.getcoco.iot.Attribute;
import buzz.getcoco.iot.Capability;
import buzz.getcoco.iot.CapabilityMediaStreaming;
import buzz.getcoco.iot.CapabilityMotorControl;
import buzz.getcoco.iot.CocoClient;
import buzz.getcoco.iot.Command;
import buzz.getcoco.iot.Device;
import buzz.getcoco.iot.InfoRequest;
import buzz.getcoco.iot.Network;
import buzz.getcoco.iot.Parameter;
import buzz.getcoco.iot.Resource;
import buzz.getcoco.iot.Rule;
import buzz.getcoco.iot.Scene;
import buzz.getcoco.iot.StandInNativeHandler;
import buzz.getcoco.iot.StorageContentMetadata;

/**
 * Starts the client with the stand-in native core, loads a network document (the path given, or
 * example/network.json), prints what it holds, moves a camera, streams two frames, renames and
 * runs a scene, and prints a rule and an info request as JSON.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        final String path = 0 < args.length ? args[0] : "example/network.json";
        // This must run before the Gson below is created, because `init` registers the type
        // adapters on `Command.GSON_BUILDER`, and a Gson built earlier would not have them.
        final CocoClient client = CocoClient.init(new StandInNativeHandler(System.out));
        // The file is decoded as UTF-8, and a missing file throws `IOException` out of `main`.
        // `addNetwork` also keeps the network in the client's map under its id.
        final Network network = client.addNetwork(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        final Gson gson = Command.GSON_BUILDER.create();
        // Both stay null when no such capability exists, which skips their blocks below. When
        // several exist, the walk overwrites them, so the last one found is used.
        CapabilityMotorControl motor = null;
        CapabilityMediaStreaming media = null;

        System.out.println("network " + network.getId() + " '" + network.getName() + "', " + network.getUserRole());
        for (final Device device : network.getDeviceMap().values()) {
            System.out.println("  device " + device.getId() + " '" + device.getName() + "'");
            for (final Resource resource : device) {
                System.out.println("    resource " + resource.getId() + " '" + resource.getName() + "' in zone '"
                        + resource.getParentZone().getName() + "'");
                for (final Capability capability : resource.getCapabilityMap().values()) {
                    System.out.println("      capability " + capability.getId());
                    for (final Attribute attribute : capability.getAttributeMap().values())
                        System.out.println("        " + attribute.getId() + " = " + gson.toJson(attribute.getCurrentValue()));
                    if (capability instanceof CapabilityMotorControl)
                        motor = (CapabilityMotorControl) capability;
                    if (capability instanceof CapabilityMediaStreaming)
                        media = (CapabilityMediaStreaming) capability;
                }
            }
        }

        if (null != motor) {
            final CapabilityMotorControl.Pan pan = new CapabilityMotorControl.Pan();
            pan.direction = CapabilityMotorControl.PanDirection.RIGHT;
            pan.degree = 45;
            pan.speed = 10;
            // The listener gets each `Command.State` the handler reports. `sendResourceCommand`
            // throws `IllegalArgumentException` before reaching the handler if the capability's
            // standard command set lacks the pan command's id.
            motor.sendResourceCommand(pan, state -> System.out.println("pan: " + state));
        }

        if (null != media) {
            // A one-element array lets the anonymous listener store the stream handle, since
            // captured locals must be effectively final. It holds 0 until `onStatusChanged` runs,
            // and the frames and `stopStream` below use whatever value it holds then.
            final long[] handle = new long[1];
            final int[] ports = media.startStream(1, 0, "live video", new CapabilityMediaStreaming.TransportType[]{
                    CapabilityMediaStreaming.TransportType.UDP}, CapabilityMediaStreaming.MediaSessionType.LIVE, 5000,
                    new CapabilityMediaStreaming.MediaStreamListener() {
                        @Override
                        public void onStatusChanged(long streamHandle, int channelPort, CapabilityMediaStreaming.Status status) {
                            handle[0] = streamHandle;
                            System.out.println("stream " + streamHandle + " on port " + channelPort + ": " + status);
                        }

                        @Override
                        public void onDataReceived(long streamHandle, int channelPort, long frameIndex, int frameType,
                                                   long frameDuration, long framePtsUs, ByteBuffer data) {
                            // `Charset.decode` reads the buffer's remaining bytes and advances its
                            // position.
                            System.out.println("frame " + frameIndex + " back on port " + channelPort + ": "
                                    + StandardCharsets.UTF_8.decode(data));
                        }
                    });
            for (int frame = 1; frame <= 2; frame++) {
                final byte[] data = ("frame data " + frame).getBytes(StandardCharsets.UTF_8);
                // The presentation time grows by 40,000 per frame, so frame 1 gets 40000 and frame
                // 2 gets 80000; the `L` keeps the product a long. Offset 0 and `data.length` send
                // the whole array.
                media.sendData(handle[0], ports[0], frame, CapabilityMediaStreaming.FrameTypes.KEY, 40, frame * 40_000L, data, 0, data.length);
            }
            // This uses the same captured handle as the frames, so the stream closed is the one
            // the listener reported.
            media.stopStream(handle[0]);
        }

        for (final Scene scene : network.getSceneMap().values()) {
            // The rename result arrives only through the listener, and `execute` is called right
            // away without waiting for it.
            scene.setName(scene.getName() + " (renamed)", state -> System.out.println("rename scene " + scene.getId() + ": " + state));
            scene.execute();
        }

        for (final Rule rule : network.getRuleMap().values())
            System.out.println("rule " + rule.getId() + ": " + gson.toJson(rule));

        // The content and trigger type are fixed at construction, and the other search fields are
        // filled in below.
        final InfoRequest.ContentSearch search = new InfoRequest.ContentSearch(StorageContentMetadata.ContentType.VIDEO,
                StorageContentMetadata.TriggerType.MOTION);
        search.reqSearchCount = 10;
        // `Instant.parse` accepts only ISO-8601 instants such as this UTC form and throws
        // `DateTimeParseException` otherwise.
        search.startTime = Instant.parse("2026-01-01T00:00:00Z");
        search.endTime = Instant.parse("2026-02-01T00:00:00Z");
        search.sortType = InfoRequest.SortType.CREATED_TIME;
        search.sortOrder = InfoRequest.SortOrder.DESCENDING;
        // The search travels as the request's single parameter under `CONTENT_SEARCH`, in an
        // immutable one-element list.
        final InfoRequest request = new InfoRequest("content search",
                Collections.singletonList(new Parameter<>(Parameter.Key.CONTENT_SEARCH, search)));
        System.out.println("info request: " + gson.toJson(request));
    }
}
