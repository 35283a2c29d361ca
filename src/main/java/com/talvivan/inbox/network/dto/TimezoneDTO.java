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
        // Each read rewrites the field itself, e.g. "Isle_of_Man" becomes "Isle of Man"; a null
        // label throws NullPointerException.
        label = label.replace("_", " ");
        return label;
    }

    public String getTimezoneValue() {
        // Same in-place underscore rewrite as getLabel.
        timezoneValue = timezoneValue.replace("_", " ");
        return timezoneValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimezoneValue(String timezoneValue) {
        this.timezoneValue = timezoneValue;
    }
}
