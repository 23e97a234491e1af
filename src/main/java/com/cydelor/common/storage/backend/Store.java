/*
 * Backend contract: put saves a Serializable under a key and reports success.
 */
package com.cydelor.common.storage.backend;

import java.io.Serializable;

/**
 * 存储后端
 * 
 * 
 */
public interface Store {
    public boolean put(String key, Serializable value);
}
