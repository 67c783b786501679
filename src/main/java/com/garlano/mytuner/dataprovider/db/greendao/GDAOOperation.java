/*
 * Holds one recorded operation as an object id string, integer codes for the operation type and
 * object type, and a Long timestamp. There are no setters, so every value is fixed at
 * construction.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOOperation implements Serializable {
    private String object_id;
    private Integer operation_type;
    private Integer object_type;
    /**
     * Stored exactly as given; no clock is read here.
     */
    private Long timestamp;

    public GDAOOperation(String object_id, Integer operation_type, Integer object_type, Long timestamp) {
        this.object_id = object_id;
        this.operation_type = operation_type;
        this.object_type = object_type;
        this.timestamp = timestamp;
    }

    public String getObjectId() {
        return this.object_id;
    }

    public Integer getObjectType() {
        return this.object_type;
    }

    public Integer getOperationType() {
        return this.operation_type;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }
}
