/*
 * Wraps a typed queue command. toString is overridden so that writing the object as text stores
 * its JSON, and the Lombok no-args constructor lets that JSON be bound back into the class.
 */
package com.evredor.nft.bean.dto.queue;

import com.evredor.nft.utils.JsonUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A message of the third queue. It travels through Redis as its toString(), which is its JSON.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MessageQueueDTO {

    /**
     * What the message asks the queue to do.
     */
    private Integer type;

    @Override
    public String toString() {
        try {
            return JsonUtil.toJson(this);
        } catch (JsonProcessingException e) {
            // Rethrown unchecked because toString cannot declare checked exceptions, so logging or
            // concatenating the object can throw.
            throw new IllegalStateException(e);
        }
    }
}
