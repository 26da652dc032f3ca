package buzz.getcoco.iot;

/**
 * Written by name in the network document.
 */
public enum RadioProtocol {
    WIFI, ZIGBEE, ZWAVE, BLE
}
