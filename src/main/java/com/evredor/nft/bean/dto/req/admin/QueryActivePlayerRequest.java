/*
 * Holds two optional date ranges as plain strings; nothing here checks their format or which pair
 * is set.
 */
package com.evredor.nft.bean.dto.req.admin;

import lombok.Data;

/**
 * Date bounds ("yyyy-MM-dd") of the active player query; the b pair takes precedence over the r pair.
 */
@Data
public class QueryActivePlayerRequest {
    private String bbegin;
    private String bend;
    private String rbegin;
    private String rend;
}
