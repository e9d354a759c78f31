// Host stand-in: the user's data format settings.
package org.jkiss.dbeaver.model.data;

public class DBDFormatSettings {
    private boolean useNativeDateTimeFormat;
    /**
     * Fixed here; the host uses formatter profiles.
     */
    private final String timestampFormat = "yyyy-MM-dd HH:mm:ss.SSS";

    public boolean isUseNativeDateTimeFormat() {
        return useNativeDateTimeFormat;
    }

    public void setUseNativeDateTimeFormat(boolean useNativeDateTimeFormat) {
        this.useNativeDateTimeFormat = useNativeDateTimeFormat;
    }

    public String getTimestampFormat() {
        return timestampFormat;
    }
}
