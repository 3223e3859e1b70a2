/*
 * Immutable holder: the constructor fixes both strings, the getters only read them back, and
 * neither value is checked for null.
 */
package com.garsano.metal.detector;

/**
 * One row of the sensor list: a sensor's name and its accuracy status.
 */
public class MetalReading {
    private final String name;
    private final String status;

    public MetalReading(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
