/*
 * Exercises the camera's motor control, motion sensing and media streaming capabilities from
 * Fixture: sending commands, building commands from wire JSON, and opening, feeding and closing
 * media streams. JUnit makes a new instance for each test method, so every test starts with its
 * own Fixture, an empty events list and an empty printed log. Command callbacks and the recorder
 * listener both append to events, and onStatusChanged stores the stream handle in handle, which
 * tests then pass to sendData and stopStream. Expected printed text checks both that a call
 * reached the native handler and the exact JSON it carried.
 */
package buzz.getcoco.iot;

import com.google.gson.JsonParser;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import buzz.getcoco.iot.CapabilityMediaStreaming.MediaSessionType;
import buzz.getcoco.iot.CapabilityMediaStreaming.MediaStreamListener;
import buzz.getcoco.iot.CapabilityMediaStreaming.Status;
import buzz.getcoco.iot.CapabilityMediaStreaming.TransportType;

import static org.junit.Assert.*;

/**
 * Send a command, build a command from its wire form, stream media.
 */
public class CommandTest {
    private final Fixture fixture = new Fixture();
    /**
     * Ordered record of callback results, such as "SUCCESS", "OPENED@port" or "frame1@port[2, 3,
     * 4]"; assertions compare it by position, so its order is the order in which the callbacks
     * ran.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set on each status event, so after startStream it holds the handle of the stream just
     * opened.
     */
    private long handle;

    /**
     * Writes each event it hears to the events list.
     */
    private final MediaStreamListener recorder = new MediaStreamListener() {
        @Override
        public void onStatusChanged(long streamHandle, int channelPort, Status status) {
            // Overwritten on every status event, so the handle of the last event is the one kept.
            handle = streamHandle;
            events.add(status + "@" + channelPort);
        }

        @Override
        public void onDataReceived(long streamHandle, int channelPort, long frameIndex, int frameType,
                                   long frameDuration, long framePtsUs, ByteBuffer data) {
            // Sized from remaining(), so only the bytes between the buffer's position and limit
            // are copied; a frame sent from offset 2 with length 3 of {0, 1, 2, 3, 4, 5} records
            // [2, 3, 4].
            final byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            events.add("frame" + frameIndex + "@" + channelPort + Arrays.toString(bytes));
        }
    };

    @Test
    public void sendsCommandsToTheNativeHandler() {
        // Pan RIGHT with 30 degrees is expected on the wire as direction 1 and degree 30, with
        // speed 0 because speed is left unset.
        final CapabilityMotorControl.Pan pan = new CapabilityMotorControl.Pan();
        pan.direction = CapabilityMotorControl.PanDirection.RIGHT;
        pan.degree = 30;
        fixture.motor.sendResourceCommand(pan, state -> events.add(state.name()));
        // Tilt with only a direction set: the expected JSON still lists degree and speed as 0, and
        // UP appears as 0.
        final CapabilityMotorControl.Tilt tilt = new CapabilityMotorControl.Tilt();
        tilt.direction = CapabilityMotorControl.TiltDirection.UP;
        fixture.motor.sendResourceCommand(tilt, state -> events.add(state.name()));
        final CapabilityMotionSensing.SetSensitivity sensitivity = new CapabilityMotionSensing.SetSensitivity();
        sensitivity.sensitivity = 70;
        fixture.motion.sendResourceCommand(sensitivity, state -> events.add(state.name()));
        // Enable carries no parameters, so its expected JSON is "{}".
        fixture.motion.sendResourceCommand(new CapabilityMotionSensing.Enable(), state -> events.add(state.name()));

        // Checked straight after the sends, so each callback must have run, in send order, by the
        // time sendResourceCommand returned.
        assertEquals(Arrays.asList("SUCCESS", "SUCCESS", "SUCCESS", "SUCCESS"), events);
        assertEquals("sendResourceCommand: cam MOTOR_CONTROL PAN {\"direction\":1,\"degree\":30,\"speed\":0}\n"
                + "sendResourceCommand: cam MOTOR_CONTROL TILT {\"direction\":0,\"degree\":0,\"speed\":0}\n"
                + "sendResourceCommand: cam MOTION_SENSING SET_SENSITIVITY {\"sensitivityPct\":70}\n"
                + "sendResourceCommand: cam MOTION_SENSING ENABLE {}\n", fixture.printed());
    }

    @Test
    public void refusesUnsupportedCommandsBeforeTheNativeHandler() {
        // SET_ROI is expected to be rejected by this motion capability, and DISABLE is a motion
        // sensing command sent to motor control; both throw before any call is made.
        assertThrows(IllegalArgumentException.class, () -> fixture.motion.sendResourceCommand(
                new Command<>(CapabilityMotionSensing.CommandId.SET_ROI), state -> fail()));
        assertThrows(IllegalArgumentException.class, () -> fixture.motor.sendResourceCommand(
                new Command<>(CapabilityMotionSensing.CommandId.DISABLE), state -> fail()));
        // Stream start and stop are refused through sendResourceCommand with this message;
        // startStream and stopStream are the route for them.
        final IllegalArgumentException streamStart = assertThrows(IllegalArgumentException.class, () -> fixture.media
                .sendResourceCommand(new Command<>(CapabilityMediaStreaming.CommandId.STREAM_START), state -> fail()));
        assertEquals("use individual functions instead of sendResourceCommand", streamStart.getMessage());
        assertThrows(IllegalArgumentException.class, () -> fixture.media.sendResourceCommand(
                new Command<>(CapabilityMediaStreaming.CommandId.STREAM_STOP), state -> fail()));
        // A null command id gives false rather than throwing.
        assertFalse(fixture.motor.supports(null));
        // An empty log shows that none of the refused commands reached the native handler.
        assertEquals("", fixture.printed());
    }

    @Test
    public void buildsCommandsFromTheirWireForm() {
        // Command id 5 on motion sensing is expected to build SetSensitivity, with
        // "sensitivityPct" read into sensitivity.
        assertEquals(40, ((CapabilityMotionSensing.SetSensitivity) fixture.motion.createCommand(5,
                JsonParser.parseString("{\"sensitivityPct\":40}"))).sensitivity);
        final CapabilityMotorControl.Tilt tilt = (CapabilityMotorControl.Tilt) fixture.motor.createCommand(1,
                JsonParser.parseString("{\"direction\":1,\"degree\":10,\"speed\":3}"));
        // Direction 1 reads as DOWN, matching UP being written as 0 in the sending test.
        assertEquals(CapabilityMotorControl.TiltDirection.DOWN, tilt.direction);
        assertEquals(10, tilt.degree);
        assertEquals(3, tilt.speed);
        // Null parameters still build the command, with its fields left at their defaults, such as
        // a null direction.
        final CapabilityMotorControl.Pan pan = (CapabilityMotorControl.Pan) fixture.motor.createCommand(0, null);
        assertNull(pan.direction);
        assertEquals(CapabilityMotorControl.CommandId.PAN, pan.getCommandId());
        assertEquals(CapabilityMotorControl.CommandId.STOP_TRACK, fixture.motor.createCommand(6, null).getCommandId());

        // The wire arrays streamIdArray and streamDescriptionArray fill streamIds and
        // streamDescriptions.
        final CapabilityMediaStreaming.StartRecording start = (CapabilityMediaStreaming.StartRecording) fixture.media
                .createCommand(2, JsonParser.parseString("{\"streamIdArray\":[1,2],\"streamDescriptionArray\":[\"a\",\"b\"]}"));
        assertArrayEquals(new int[]{1, 2}, start.streamIds);
        assertArrayEquals(new String[]{"a", "b"}, start.streamDescriptions);
        final CapabilityMediaStreaming.ConfigRecording config = (CapabilityMediaStreaming.ConfigRecording) fixture.media
                .createCommand(4, JsonParser.parseString("{\"recordMode\":1,\"timeMs\":5000,\"recordCoolOffTimeMs\":100}"));
        assertEquals(CapabilityMediaStreaming.RecordMode.TIME, config.recordMode);
        assertEquals(5000, config.duration);
        assertEquals(100, config.coolOffTime);
        // Writing back adds "size":0 although the input had no size, since the unset field is
        // written with its default.
        assertEquals("{\"recordMode\":1,\"size\":0,\"timeMs\":5000,\"recordCoolOffTimeMs\":100}", config.toJsonObject().toString());
        // Media streaming ids 0 and 1 yield null rather than a command.
        assertNull(fixture.media.createCommand(0, null));
        assertNull(fixture.media.createCommand(1, null));

        // The lamp's color capability throws for id 0 instead of returning null.
        final Capability color = fixture.network.getDevice(2).getResource("lamp").getCapability(CapabilityColor.ID);
        assertThrows(IllegalArgumentException.class, () -> color.createCommand(0, null));
    }

    @Test
    public void streamsMediaThroughTheDevice() {
        // Two transport types give two channel ports, each reported OPENED in port order before
        // startStream returns.
        final int[] ports = fixture.media.startStream(7, 0, "video", new TransportType[]{TransportType.TCP, TransportType.UDP},
                MediaSessionType.LIVE, 1000, recorder);
        assertEquals(2, ports.length);
        assertEquals(Arrays.asList("OPENED@" + ports[0], "OPENED@" + ports[1]), events);
        // The handle maps back to this capability, stream id 7, session id 1 and the same ports.
        assertSame(fixture.media, CapabilityMediaStreaming.getHandlingCapability(handle));
        assertEquals(7, CapabilityMediaStreaming.getHandlingStreamId(handle));
        assertEquals(1, CapabilityMediaStreaming.getHandlingStreamSessionId(handle));
        assertArrayEquals(ports, CapabilityMediaStreaming.getHandlingChannelPorts(handle));

        // Sends bytes 2, 3 and 4 (offset 2, length 3) as frame 1 on the first port; the return
        // value counts the 3 bytes sent, and the listener sees them as the third event after the
        // two OPENED ones.
        assertEquals(3, fixture.media.sendData(handle, ports[0], 1, CapabilityMediaStreaming.FrameTypes.KEY, 40, 0,
                new byte[]{0, 1, 2, 3, 4, 5}, 2, 3));
        assertEquals("frame1@" + ports[0] + "[2, 3, 4]", events.get(2));

        // Closing reports CLOSED on both ports in order and then drops the handle, so the
        // capability lookup gives null.
        fixture.media.stopStream(handle);
        assertEquals(Arrays.asList("CLOSED@" + ports[0], "CLOSED@" + ports[1]), events.subList(3, 5));
        assertNull(CapabilityMediaStreaming.getHandlingCapability(handle));
    }

    @Test
    public void routesStreamEventsPerPortAndRefusesANullListener() {
        // Two ports asked for together differ, and a later single port is not one already handed
        // out.
        final int[] ports = fixture.media.getAvailableChannelPorts(2);
        assertNotEquals(ports[0], ports[1]);
        assertFalse(Arrays.asList(ports[0], ports[1]).contains(fixture.media.getAvailableChannelPorts(1)[0]));
        // Only ports[0] gets a callback, so the multiplexer drops every event for ports[1]: its
        // OPENED, the frame holding byte 9 and its CLOSED.
        final CapabilityMediaStreaming.DefaultMediaStreamListenerMultiplexer multiplexer =
                new CapabilityMediaStreaming.DefaultMediaStreamListenerMultiplexer() { };
        multiplexer.setChannelHandleCallback(ports[0], recorder);

        // Ports are given explicitly here, one for each transport type.
        fixture.media.startStream(8, 0, "audio", ports, new TransportType[]{TransportType.UDP, TransportType.RTP_UDP},
                MediaSessionType.BUFFERED, 1000, multiplexer);
        fixture.media.sendData(handle, ports[1], 1, 0, 0, 0, ByteBuffer.wrap(new byte[]{9}));
        fixture.media.sendData(handle, ports[0], 2, 0, 0, 0, ByteBuffer.wrap(new byte[]{8}));
        // Removing the callback before stopStream means CLOSED on ports[0] is not recorded either,
        // leaving exactly two events.
        multiplexer.removeChannelHandleCallback(ports[0]);
        fixture.media.stopStream(handle);
        assertEquals(Arrays.asList("OPENED@" + ports[0], "frame2@" + ports[0] + "[8]"), events);

        // A null listener throws NullPointerException, and the log then holds one startMediaStream
        // line, from the call above, so the refused call never reached the handler.
        assertThrows(NullPointerException.class, () -> fixture.media.startStream(9, 0, "x", ports,
                new TransportType[]{TransportType.TCP}, MediaSessionType.LIVE, 0, null));
        assertEquals(1, fixture.printed().split("startMediaStream").length - 1);
    }
}
