/*
 * Lists the download states, each paired with a stored string, and maps such strings back to the
 * enum without regard to case.
 */
package com.fenralor.nugget.model;

public enum DownloadStatus {
    DOWNLOADED("download_done"),
    DOWNLOADING("download_progress"),
    NO_DOWNLOAD("download_na"),
    QUEUED("queued");


    private final String statusStr;

    DownloadStatus(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getStatusStr() {
        return statusStr;
    }

    /**
     * A null or unmatched string gives the default, which may itself be null.
     */
    public static DownloadStatus fromString(String statusStr, DownloadStatus defaultStatus) {
        DownloadStatus status = defaultStatus;
        if (statusStr != null) {
            for (DownloadStatus statusType : DownloadStatus.values()) {
                if (statusStr.equalsIgnoreCase(statusType.statusStr)) {
                    status = statusType;
                    break;
                }
            }
        }
        return status;
    }
}
