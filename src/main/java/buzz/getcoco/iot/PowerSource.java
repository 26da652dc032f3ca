package buzz.getcoco.iot;

/**
 * Written by name in the network document.
 */
public enum PowerSource {
    MAINS, BATTERY, SOLAR
}
