/*
 * A per-player row whose equality and hash use only username. Hash-based sets and de-duplication
 * therefore keep one row per username, even when balance or bet-day count differ.
 */
package com.evredor.nft.bean.dto.resp.admin;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class BallGroupYmdPlayerDto {

    private String topUser;
    private String puser;
    private String buser;
    private String username;
    private Long balance;
    private Integer betDays;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BallGroupYmdPlayerDto that = (BallGroupYmdPlayerDto) o;
        // Two rows with null usernames are equal.
        return Objects.equals(username, that.username);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username);
    }
}
