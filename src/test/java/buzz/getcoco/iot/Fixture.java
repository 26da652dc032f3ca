/*
 * Starts a CocoClient on a StandInNativeHandler writing to the in-memory output, then loads
 * /network.json as a network and looks up resource "cam" of device 1 and its motor control, motion
 * sensing and media streaming capabilities. Field initializers run top to bottom, so each field
 * can use the ones above it.
 */
package buzz.getcoco.iot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A client started with the stand-in native handler, holding the test network document.
 */
class Fixture {
    /**
     * The PrintStream over it autoflushes, and printed() decodes everything written so far as
     * UTF-8.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final CocoClient client = CocoClient.init(new StandInNativeHandler(new PrintStream(output, true)));
    final Network network = client.addNetwork(document().toString());
    final Resource camera = network.getDevice(1).getResource("cam");
    final CapabilityMotorControl motor = (CapabilityMotorControl) camera.getCapability(CapabilityMotorControl.ID);
    final CapabilityMotionSensing motion = (CapabilityMotionSensing) camera.getCapability(CapabilityMotionSensing.ID);
    final CapabilityMediaStreaming media = (CapabilityMediaStreaming) camera.getCapability(CapabilityMediaStreaming.ID);

    static JsonObject document() {
        // Parses a fresh copy on each call, so a test can edit the returned tree before passing it
        // to addNetwork without affecting anyone else.
        try (InputStream in = Fixture.class.getResourceAsStream("/network.json")) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String printed() {
        return output.toString(StandardCharsets.UTF_8);
    }
}
