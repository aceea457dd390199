/*
 * One RestTemplate, built once with fixed timeouts and an error handler that flags no status,
 * serves the static GET and POST helpers. Because of that handler, 4xx and 5xx bodies come back as
 * plain strings. headers copies an optional map into HttpHeaders. doGet turns every exception into
 * null, while doPost lets transport failures reach the caller. restTemplate is package-visible, so
 * RestHttpsUtil builds its own instance the same way.
 */
package com.evredor.nft.utils;

import com.evredor.nft.config.SomeConfig;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP calls to outside servers. A call gives up after 10 seconds connecting or 30 reading. The
 * body is answered whatever the status.
 */
public class HttpUtil {

    /**
     * Built when the class loads and shared by every thread; a RestTemplate can be used
     * concurrently once it is configured.
     */
    private static final RestTemplate REST = restTemplate(10000, 30000);

    private static SomeConfig someConfig;

    /**
     * A RestTemplate with the timeouts in milliseconds that answers the body of any status.
     */
    static RestTemplate restTemplate(int connectTimeout, int readTimeout) {
        // SimpleClientHttpRequestFactory opens a new HttpURLConnection for each request, with no
        // connection pool.
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(connectTimeout);
        factory.setReadTimeout(readTimeout);
        RestTemplate rest = new RestTemplate(factory);
        // Placed at index 0 so that String bodies are read and written as UTF-8. Otherwise the
        // default String converter, which uses ISO-8859-1, would handle them first.
        rest.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        rest.setErrorHandler(new ResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                // Returning false means no status counts as an error. exchange then returns the
                // entity for a 404 or 500 instead of throwing HttpStatusCodeException.
                return false;
            }

            @Override
            public void handleError(ClientHttpResponse response) {
            }
        });
        return rest;
    }

    /**
     * Keeps the program's settings, given at the start.
     */
    public static void setSomeConfig(SomeConfig config) {
        someConfig = config;
    }

    private static HttpHeaders headers(Map<String, String> header) {
        HttpHeaders headers = new HttpHeaders();
        if (header != null) {
            // set replaces any value already under that name, so each map key gives exactly one
            // header.
            header.forEach(headers::set);
        }
        return headers;
    }

    /**
     * GETs the url with the headers (may be null); null when the call fails.
     */
    public static String doGet(String url, Map<String, String> header) {
        try {
            // An empty response body also answers null, so callers can't tell it from a failed
            // call.
            ResponseEntity<String> response = REST.exchange(url, HttpMethod.GET, new HttpEntity<>(headers(header)), String.class);
            return response.getBody();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * POSTs the JSON body with the headers (may be null). A call that fails on the way, a
     * timeout included, throws ResourceAccessException.
     */
    public static String doPost(String url, Map<String, String> header, String json) {
        HttpHeaders headers = headers(header);
        // Set after the caller's headers, so a Content-Type given in the map is replaced by
        // application/json.
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Unlike doGet, this call has no try block, so RestClientException and its subclasses
        // reach the caller.
        ResponseEntity<String> response = REST.exchange(url, HttpMethod.POST, new HttpEntity<>(json, headers), String.class);
        return response.getBody();
    }
}
