package buzz.getcoco.iot;

import java.time.format.DateTimeFormatter;

final class Formatters {

    /**
     * ISO-8601 instants in UTC, for example 2024-05-01T10:15:30Z; parses its own output back.
     */
    static DateTimeFormatter getDateTimeFormatter() {
        return DateTimeFormatter.ISO_INSTANT;
    }
}
