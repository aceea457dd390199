/*
 * Serializable Lombok data holder for one game: two sides with images, start and end times, text
 * scores and two ids.
 */
package com.evredor.nft.bean.dto.resp.player;

import lombok.Data;

import java.io.Serializable;

@Data
public class GameDataResponse implements Serializable {
    private String main;
    private String mainImg;
    private String guest;
    private String guestImg;
    private Long startTime;
    private Long endTime;
    private String scorea;
    private String scoreb;
    private String t1Id;
    private String t2Id;
}
