package com.welroto.churchlife.webservice;

/**
 * Class for use in storing paged results obtained from the Core API.
 * @param <T> Type of the result.
 */
public class CorePagedResult<T> {
    public int PageIndex;
    public int PageSize;
    public int PageCount;
    /**
     * Page stays null until a factory assigns it. The no-argument constructor also leaves the
     * source json null.
     */
    public T Page;
    private String _sourceJson;

    /**
     * Gets string representation of the source json string used to construct this object.
     */
    public String toJsonString() {
        return _sourceJson;
    }

    /**
     * Instantiate a new empty CorePagedResult.
     */
    public CorePagedResult() {

    }

    /**
     * Constructor that sets the source json string
     * @param json Json string to use to extract information used to build an instance of CorePagedResult
     */
    public CorePagedResult(String json) {
        this._sourceJson = json;
    }
}
