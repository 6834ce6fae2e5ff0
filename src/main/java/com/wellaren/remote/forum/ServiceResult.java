/*
 * Plain generic holder with public mutable fields and no checks; the type of data varies per call.
 */
package com.wellaren.remote.forum;

/**
 * A forum server answer: success, the server's message and the data.
 */
public final class ServiceResult<T> {
    public boolean success;
    public String message;
    public T data;
}
