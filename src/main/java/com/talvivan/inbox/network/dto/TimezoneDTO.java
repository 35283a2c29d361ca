package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Información de Timezone
 */
@SuppressWarnings("unused")
public class TimezoneDTO {

    @SerializedName("label")
    private String label;

    @SerializedName("timezoneValue")
    private String timezoneValue;

    public String getLabel() {
        // Read with spaces for underscores, e.g. "Isle_of_Man" as "Isle of Man"; the field stays.
        return label == null? null : label.replace("_", " ");
    }

    public String getTimezoneValue() {
        // The zone id as the server gave it, e.g. "America/New_York": it is sent back as it is.
        return timezoneValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimezoneValue(String timezoneValue) {
        this.timezoneValue = timezoneValue;
    }
}
