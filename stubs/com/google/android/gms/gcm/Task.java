// Stand-in for com.google.android.gms.gcm.Task (play-services-gcm): a task for a GcmTaskService,
// named by its tag.
package com.google.android.gms.gcm;

public abstract class Task {

    private final String serviceName;
    private final String tag;

    Task(String serviceName, String tag) {
        this.serviceName = serviceName;
        this.tag = tag;
    }

    /** The class name of the GcmTaskService that runs the task. */
    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }
}
