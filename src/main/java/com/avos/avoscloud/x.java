/*
 * Narrows the generic callback to one that passes on only the exception; the value is cast to Void
 * and dropped.
 */
package com.avos.avoscloud;

public abstract class x extends c {
    @Override
    protected void b(Object t, AVException avException) {
        a((Void) t, avException);
    }

    protected final void a(Void t, AVException e) {
        b(e);
    }

    public abstract void b(AVException e);
}
