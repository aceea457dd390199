/*
 * Holds a process-wide set of current game ids in a ConcurrentHashMap, with each id stored as both
 * key and value.
 */
package com.evredor.nft.utils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameUtil {
    public static Map<Long,Long> currentGameMap = new ConcurrentHashMap<>();

    public static void put(Long gid){
        currentGameMap.put(gid,gid);
    }

    public static void remove(Long gid){
        currentGameMap.remove(gid);
    }


    /**
     * Returns the map's live values view, so later put or remove calls show through it.
     */
    public static Collection<Long> getGames(){
        Collection<Long> values = currentGameMap.values();
        return values;
    }
}
