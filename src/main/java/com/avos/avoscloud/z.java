/*
 * Narrows the generic callback to AVObject results, passing value and exception on to abstract a.
 */
package com.avos.avoscloud;

public abstract class z<T extends AVObject> extends c<T> {
    @Override
    protected final void b(T t, AVException avException) {
        a(t, avException);
    }

    public abstract void a(T t, AVException e);
}
