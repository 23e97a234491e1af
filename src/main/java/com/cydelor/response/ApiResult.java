/*
 * Holds a response's code, message and typed payload; only code 200 counts as success.
 */
package com.cydelor.response;

public class ApiResult<T> {
    public int code;
    private String message;
    private T data;

    public ApiResult() {
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return this.data;
    }

    /**
     * Any other code fails, including 0 when the code was never set; for example, 201 returns
     * false.
     */
    public boolean isSuccess() {
        return this.getCode() == 200;
    }
}
