/*
 * Carries a located place as a name and an address tagged with a Status. There are no setters, so
 * all three are fixed at construction, and LOCATION_SUCCESS is the only status.
 */
package com.fenvilin.letalk.imservice.event;

public class LocationEvent {

    public enum Status {
        LOCATION_SUCCESS
    }

    private Status type;

    private String name;

    private String address;

    public LocationEvent(Status type, String name, String address) {
        this.type = type;
        this.name = name;
        this.address = address;
    }

    public Status getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
