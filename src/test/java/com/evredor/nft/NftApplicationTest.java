package com.evredor.nft;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NftApplicationTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void startsAndAnswers() {
        ResponseEntity<String> res = rest.getForEntity("/no/such/path", String.class);
        assertThat(res.getStatusCodeValue()).isEqualTo(404);
        assertThat(res.getBody()).contains("\"status\":404");
    }
}
