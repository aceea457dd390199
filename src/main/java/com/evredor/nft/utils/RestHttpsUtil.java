/*
 * Posts forms and other bodies to outside servers through a RestTemplate built by
 * HttpUtil.restTemplate. Timeouts, UTF-8 strings and the status handling are therefore the same as
 * HttpUtil's.
 */
package com.evredor.nft.utils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Form posts to payment providers. A call gives up after 10 seconds connecting or 30 reading; one
 * that fails on the way throws ResourceAccessException. The body is answered whatever the status.
 */
@Component
public class RestHttpsUtil {

    /**
     * An instance of its own, separate from HttpUtil's shared one but configured the same way.
     */
    private final RestTemplate rest = HttpUtil.restTemplate(10000, 30000);

    /**
     * POSTs the parameters encoded as the media type, e.g. a url-encoded form.
     */
    public String doPost(String url, MultiValueMap<String, Object> params, MediaType mediaType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(mediaType);
        // The media type picks the form converter's encoding: url-encoded sends key=value pairs
        // and multipart sends parts. postForObject answers the body text.
        return rest.postForObject(url, new HttpEntity<>(params, headers), String.class);
    }
}
