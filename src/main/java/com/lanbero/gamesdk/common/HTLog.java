/*
 * One log entry. eventType and eventName name the event, while property and extra carry free-form
 * values that are serialized as nested JSON objects.
 */
package com.lanbero.gamesdk.common;

import java.util.Map;

/**
 * One game log; HTLogReporter fills in logId and timestamp and uploads it as JSON.
 */
public class HTLog {
    public String logId;

    public long timestamp;

    public String eventType;

    public String eventName;

    public int logType;

    public Map<String, Object> property;

    public Map<String, Object> extra;
}
