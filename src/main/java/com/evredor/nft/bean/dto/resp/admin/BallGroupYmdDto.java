/*
 * Holds one group's summary: its users, group size, bet count, bonus, balance, set of bet days and
 * player rows, with Lombok generating accessors, constructors and a builder. The text form of the
 * bet days is derived from the set unless it has been filled in directly.
 */
package com.evredor.nft.bean.dto.resp.admin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BallGroupYmdDto {
    private String topUser;
    private String username;
    private String username2;
    private Integer groupSize;
    private Integer betCount;
    private Long bonus;
    @JsonIgnoreProperties
    private Set<String> betDays;
    private Long balance;
    @JsonIgnoreProperties
    private String puser;
    private String betDaysList;
    @JsonIgnoreProperties
    private List<BallGroupYmdPlayerDto> betPlayers;
    private Boolean recharge;

    public String getBetDaysList() {
        // A non-blank stored value wins, so the set is ignored once the text has been set.
        if (!StringUtils.isBlank(this.betDaysList)) {
            return this.betDaysList;
        }
        if (this.betDays == null) {
            return "";
        }
        // Joins in the set's iteration order, so a set holding "a" and "b" gives "a,b" or "b,a"
        // depending on the Set implementation.
        return StringUtils.join(this.betDays, ",");
    }
}
