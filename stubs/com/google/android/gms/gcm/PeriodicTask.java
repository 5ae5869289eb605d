// Stand-in for com.google.android.gms.gcm.PeriodicTask (play-services-gcm): a task run again every
// period (in seconds).
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private final long period;

    private PeriodicTask(Builder builder) {
        super(builder.serviceName, builder.tag);
        this.period = builder.period;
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
