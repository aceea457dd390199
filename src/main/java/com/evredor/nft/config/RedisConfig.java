/*
 * Defines the RedisTemplate bean on the injected connection factory. Keys and hash keys are plain
 * strings, readable as typed in Redis; values and hash values pass through
 * GenericJackson2JsonRedisSerializer, which stores the class name with the JSON so a read returns
 * the original type.
 */
package com.evredor.nft.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * The RedisTemplate of RedisUtil: string keys, JSON values.
 */
@Configuration
public class RedisConfig {

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        StringRedisSerializer keySerializer = new StringRedisSerializer();
        GenericJackson2JsonRedisSerializer valueSerializer = new GenericJackson2JsonRedisSerializer();
        template.setKeySerializer(keySerializer);
        template.setHashKeySerializer(keySerializer);
        template.setValueSerializer(valueSerializer);
        template.setHashValueSerializer(valueSerializer);
        // Initialises the template before it is returned; it relies on the connection factory set
        // above.
        template.afterPropertiesSet();
        return template;
    }
}
