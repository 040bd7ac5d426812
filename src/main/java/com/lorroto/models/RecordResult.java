/*
 * Adds a page of records to the success flag, each record a map of field name to string. total
 * counts every match, while records holds only this page's entries.
 */
package com.lorroto.models;

import java.util.List;
import java.util.Map;

/**
 * One page of the records that GET /api/records.json lists.
 */
public class RecordResult extends BaseResult {
    private int page;
    private int total;
    private List<Map<String, String>> records;

    public int getTotal() {
        return total;
    }

    public List<Map<String, String>> getRecords() {
        return records;
    }
}
