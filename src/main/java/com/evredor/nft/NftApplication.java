/*
 * Starts the Spring Boot application, registering the MyBatis mapper interfaces under
 * com.evredor.nft.mapper and switching on Spring's annotation-driven caching.
 */
package com.evredor.nft;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

@SpringBootApplication
@MapperScan("com.evredor.nft.mapper")
@EnableCaching
public class NftApplication {

    public static void main(String[] args) {
        SpringApplication.run(NftApplication.class, args);
    }
}
