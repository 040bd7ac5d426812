/*
 * Holds the success flag of an API response, which is filled from the response JSON and read
 * through isSuccess.
 */
package com.lorroto.models;

public class BaseResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
