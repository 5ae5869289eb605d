// Stand-in for com.google.android.gms.gcm.PeriodicTask (play-services-gcm): a task for a
// GcmTaskService, named by its tag, run again every period (in seconds).
package com.google.android.gms.gcm;

public class PeriodicTask {

    private final String serviceName;
    private final String tag;
    private final long period;

    private PeriodicTask(Builder builder) {
        this.serviceName = builder.serviceName;
        this.tag = builder.tag;
        this.period = builder.period;
    }

    /** The class name of the GcmTaskService that runs the task. */
    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public long getPeriod() {
        return period;
    }

    public static class Builder {
        private String serviceName;
        private String tag;
        private long period;

        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long seconds) {
            period = seconds;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
