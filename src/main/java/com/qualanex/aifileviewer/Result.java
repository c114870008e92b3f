/*
 * A plain mutable holder whose three public fields start as null and are assigned directly.
 */
package com.qualanex.aifileviewer;

/**
 * The outcome of making a thumbnail: the result, or the error or OutOfMemoryError that stopped it.
 */
public class Result<T> {
    public T result;
    public Exception error;
    public OutOfMemoryError outOfMemoryError;
}
