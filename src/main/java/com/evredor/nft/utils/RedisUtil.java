/*
 * Wraps a RedisTemplate with string keys for the value, list and sorted-set operations the
 * services use. Spring Data Redis may answer null, and the methods turn those answers into
 * defaults: an empty list, 0, -2 or an empty set. Callers therefore need no null checks. How
 * values are serialized depends on the injected template's configuration.
 */
package com.evredor.nft.utils;

import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Redis operations on string keys and JSON values. Times are in seconds.
 */
@Component
public class RedisUtil {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    public Object get(String key) {
        // Null when the key is missing or has expired.
        return redisTemplate.opsForValue().get(key);
    }

    public void set(String key, Object value) {
        // Overwrites any value, and Redis SET also removes any time to live the key had.
        redisTemplate.opsForValue().set(key, value);
    }

    /**
     * Sets the value to live the given seconds; a time of 0 or less keeps it for good.
     */
    public void set(String key, Object value, long time) {
        // e.g. a time of 300 keeps a code for five minutes. A time of 0 or -1 falls back to a SET
        // with no expiry.
        if (time > 0) {
            redisTemplate.opsForValue().set(key, value, time, TimeUnit.SECONDS);
        } else {
            set(key, value);
        }
    }

    public void del(String key) {
        // Deleting a key that doesn't exist does nothing.
        redisTemplate.delete(key);
    }

    public void delMult(Collection<String> keys) {
        redisTemplate.delete(keys);
    }

    /**
     * The keys matching the pattern, e.g. "ball_role*".
     */
    public List<String> keys(String pattern) {
        // KEYS walks the whole keyspace in one blocking call. A pattern such as prefix* matches
        // every key that starts with the prefix.
        Set<String> keys = redisTemplate.keys(pattern);
        // When the template answers null, an empty list is returned so callers can loop without a
        // check.
        return keys == null ? new ArrayList<>() : new ArrayList<>(keys);
    }

    /**
     * Deletes every key matching the pattern.
     */
    public void delKeys(String pattern) {
        List<String> keys = keys(pattern);
        // The delete is skipped when nothing matched, so it is never called with an empty
        // collection.
        if (!keys.isEmpty()) {
            redisTemplate.delete(keys);
        }
    }

    /**
     * Adds delta to the number at the key (0 when missing) and answers the sum.
     */
    public long incr(String key, long delta) {
        // INCRBY is atomic, so concurrent callers each get a distinct total; e.g. delta 1 on a
        // missing key gives 1. A value at the key that isn't an integer makes Redis answer an
        // error.
        Long value = redisTemplate.opsForValue().increment(key, delta);
        // The template answers null only in pipeline or transaction mode; that case gives 0.
        return value == null ? 0 : value;
    }

    public void expire(String key, long time) {
        // Has no effect when the key doesn't exist.
        redisTemplate.expire(key, time, TimeUnit.SECONDS);
    }

    /**
     * The seconds the key has left: -1 when it never expires, -2 when it does not exist.
     */
    public long getExpire(String key) {
        Long expire = redisTemplate.getExpire(key, TimeUnit.SECONDS);
        // A null answer is treated like a missing key.
        return expire == null ? -2 : expire;
    }

    /**
     * Appends the value to the list at the key.
     */
    public void rightSet(String key, Object value) {
        // Creates the list when the key is missing.
        redisTemplate.opsForList().rightPush(key, value);
    }

    /**
     * Takes the first value of the list, or null when it is empty.
     */
    public Object lpop(String key) {
        // LPOP removes the value it answers, so each entry goes to only one caller.
        return redisTemplate.opsForList().leftPop(key);
    }

    /**
     * The list's entries from start to end (-1 for the last), as text.
     */
    public List<String> lGet(String key, long start, long end) {
        // Redis ranges include both ends, and negative indexes count from the end: 0 to -1 is the
        // whole list, and 0 to 9 is the first ten.
        List<Object> values = redisTemplate.opsForList().range(key, start, end);
        List<String> list = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                // String.valueOf writes a null element as the text "null".
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    /**
     * Keeps only the list's entries from start to end.
     */
    public void ltrim(String key, long start, long end) {
        // e.g. 0 to 99 keeps the first hundred entries. A start past the end empties the list.
        redisTemplate.opsForList().trim(key, start, end);
    }

    /**
     * Adds the score to the member's score (a new member starts from 0); the bingo rank sets an
     * exact score by removing the member first.
     */
    public void zsetAdd(String key, Object value, double score) {
        // This is ZINCRBY: calling it twice with 5 leaves a score of 10.
        redisTemplate.opsForZSet().incrementScore(key, value, score);
    }

    public void zsetRemove(String key, Object... values) {
        redisTemplate.opsForZSet().remove(key, values);
    }

    /**
     * The count members of highest score, highest first, with their scores.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Set<DefaultTypedTuple> zsetTop(String key, long count) {
        // Ranks 0 to count - 1 inclusive: count 10 gives the top ten. Count 0 gives an end of -1,
        // which Redis reads as the whole set.
        Set tuples = redisTemplate.opsForZSet().reverseRangeWithScores(key, 0, count - 1);
        return tuples == null ? Collections.emptySet() : tuples;
    }
}
