/*
 * Mutable holder for one request's settings: URL, base URL, HTTP method, the JSON key that holds a
 * list, and the class each list item is parsed into. Every setter returns this, so presenters
 * build one in a single chained expression. Later they call setUrl on the same object to switch
 * page or date.
 */
package com.belrilix.raltafen.net.request;

/**
 * 请求参数包装类
 *
 */
public class RequestData {
    private String url;
    private String baseUrl;
    private String method;
    private String key;

    /**
     * Left null by presenters that parse the raw reply themselves.
     */
    private Class<?> entityClass;

    public RequestData() {
    }

    public String getUrl() {
        return url;
    }

    /**
     * 支持链式调用
     */
    public RequestData setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 支持链式调用
     */
    public RequestData setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getMethod() {
        return method;
    }

    /**
     * 支持链式调用
     */
    public RequestData setMethod(String method) {
        this.method = method;
        return this;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public RequestData setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
        return this;
    }

    public String getKey() {
        return key;
    }

    public RequestData setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * Short aliases that delegate to the setters above, so both spellings change the same fields.
     */
    public RequestData url(String url) { return setUrl(url); }

    public RequestData method(String method) { return setMethod(method); }

    public RequestData body(String body) { return setBaseUrl(body); }

    public RequestData entityClass(Class<?> entityClass) { return setEntityClass(entityClass); }

    public RequestData listKey(String key) { return setKey(key); }
}
