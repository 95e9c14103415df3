/*
 * Generic reply wrapper holding a status string and a typed results payload.
 */
package biz.norsavio.com.bl.readwrite;

import java.io.Serializable;

/**
 * Serialization works only when the runtime type of results is itself serializable.
 */
public class Response<T> implements Serializable {
    public String status;
    public T results;
}
