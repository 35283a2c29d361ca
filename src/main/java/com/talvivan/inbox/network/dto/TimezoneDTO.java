package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

/**
 * Información de Timezone
 */
@SuppressWarnings("unused")
public class TimezoneDTO {

    @c_2(a = "label")
    private String label;

    @c_2(a = "timezoneValue")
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
