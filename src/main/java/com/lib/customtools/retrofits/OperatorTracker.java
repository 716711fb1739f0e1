package com.lib.customtools.retrofits;

/**
 * A tracker assigned to an operator (element of Operator.list)
 */
public class OperatorTracker {
    /**
     * Nothing in this class sets imei; it is only read.
     */
    private String imei;

    public String getImei() {
        return imei;
    }
}
