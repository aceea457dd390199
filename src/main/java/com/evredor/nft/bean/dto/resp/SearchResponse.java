/*
 * Generic page wrapper; the counts are primitive longs that read 0 until set, while cursor and
 * results stay null.
 */
package com.evredor.nft.bean.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of results with its position in the whole list.
 */
@Data
public class SearchResponse<T> implements Serializable {

    private long pageNo;

    private long pageSize;

    private long totalCount;

    private long totalPage;

    /**
     * Where the next page starts, for lists that an outside API pages by cursor.
     */
    private String cursor;

    private List<T> results;
}
