package unnamed;

/**
 * The kinds of reminder rows, stored in the "type" column under their values.
 */
public enum ReminderType {
    ALERT("alert"),
    NOTE("note");

    private final String value;

    ReminderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Returns null for a value that names no type. */
    public static ReminderType fromValue(String value) {
        for (ReminderType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
