package com.avos.avoscloud;

/**
 * Stand-in for LeanCloud's SDK (com.avos.avoscloud, not served): the error a request ends with.
 */
public class AVException extends Exception {

    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}
