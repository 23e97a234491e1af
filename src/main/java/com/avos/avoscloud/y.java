/*
 * Base response handler whose hooks do nothing by default. a(int, Throwable, String) sends a
 * failed request to b when a(int, Throwable) approves a retry, and to a(Throwable, String)
 * otherwise.
 */
package com.avos.avoscloud;

public abstract class y {
    public void a(String data, AVException e) {
    }

    public void a(Throwable throwable, String content) {
    }

    public boolean a() {
        return true;
    }

    public void a(int statusCode, Throwable error, String content) {
        if (a(statusCode, error)) {
            if (AVOSCloud.c()) {
                ad.a.b("retry this request");
            }
            b(error, content);
        } else {
            a(error, content);
        }
    }

    /**
     * Returns false unless overridden, so by default every failure goes to a(Throwable, String)
     * and b is never reached from here.
     */
    public boolean a(int statusCode, Throwable error) {
        return false;
    }

    public void b(Throwable error, String content) {
    }
}
