/*
 * Generic page of results holding page size, current and last page numbers, a total count and the
 * items.
 */
package com.pridebex.mitan.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ListPageBean<T> implements Serializable {
    /**
     * Gson reads the per_page, current_page and last_page keys into these camelCase fields.
     */
    @SerializedName("per_page")
    public int perPage;
    @SerializedName("current_page")
    public int currentPage;
    @SerializedName("last_page")
    public int lastPage;
    public int total;
    public List<T> list;
}
