/*
 * Carries a response body's raw bytes from the converter to ApiCallback.
 */
package com.cydelor.net;

public class ResponseData {
    public byte[] body;

}
