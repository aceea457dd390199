/*
 * Serializable Lombok data holder for one ranking row (username, plan image, plan name, income),
 * with a builder and both constructors generated.
 */
package com.evredor.nft.bean.dto.resp.player;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PlanPlayerRank implements Serializable {
    private String username;
    private String planImg;
    private String planName;
    private Double income;
}
