package com.avos.avoscloud;

/**
 * Stand-in for LeanCloud's SDK (com.avos.avoscloud, not served): the base of its result
 * callbacks, which the query hands its result or its error.
 */
public abstract class c<T> {

    protected abstract void b(T t, AVException e);
}
