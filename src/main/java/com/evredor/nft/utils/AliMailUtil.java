/*
 * Sends one email through the Alibaba Cloud Direct Mail async SDK and waits for the result. Each
 * call builds its own HTTP client, credential provider and client from the passed key pair and the
 * regionId and endPoint entries of data, sends a single message, and closes the client afterwards.
 * The outcome is wrapped in a BaseResponse: the response serialized to JSON on success, or the
 * exception message on failure.
 */
package com.evredor.nft.utils;

import com.aliyun.auth.credentials.Credential;
import com.aliyun.auth.credentials.provider.StaticCredentialProvider;
import com.aliyun.core.http.HttpClient;
import com.aliyun.httpcomponent.httpclient.ApacheAsyncHttpClientBuilder;
import com.aliyun.sdk.service.dm20151123.AsyncClient;
import com.aliyun.sdk.service.dm20151123.DefaultAsyncClientBuilder;
import com.aliyun.sdk.service.dm20151123.models.SingleSendMailRequest;
import com.aliyun.sdk.service.dm20151123.models.SingleSendMailResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.evredor.nft.bean.dto.resp.BaseResponse;

import darabonba.core.client.ClientOverrideConfiguration;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509TrustManager;

public class AliMailUtil {
    public static BaseResponse sendMail(String appid, String secret, Map<String,String> data) {
        // Connect and response timeouts are 3 seconds each, so a slow endpoint fails the call
        // quickly; the trust and key manager arrays are passed empty.
        HttpClient httpClient = new ApacheAsyncHttpClientBuilder().connectionTimeout(Duration.ofSeconds(3)).responseTimeout(Duration.ofSeconds(3)).maxConnections(128).maxIdleTimeOut(Duration.ofSeconds(50)).x509TrustManagers(new X509TrustManager[]{}).keyManagers(new KeyManager[]{}).ignoreSSL(false).build();
        StaticCredentialProvider provider = StaticCredentialProvider.create(Credential.builder()
                .accessKeyId(appid)
                .accessKeySecret(secret)
                .build());
        AsyncClient client = AsyncClient.builder()
                .httpClient(httpClient)
                .region(data.get("regionId"))
                .credentialsProvider(provider)
                .overrideConfiguration(ClientOverrideConfiguration.create().setEndpointOverride(data.get("endPoint")))
                .build();
        // Reads accountName, toAddr, subject and text from data; a missing entry is passed on as
        // null.
        SingleSendMailRequest singleSendMailRequest = SingleSendMailRequest.builder()
                .accountName(data.get("accountName"))
                .toAddress(data.get("toAddr"))
                .subject(data.get("subject"))
                .textBody(data.get("text"))
                .addressType(Integer.parseInt("1"))
                .clickTrace("0")
                .replyToAddress(true)
                .build();
        CompletableFuture<SingleSendMailResponse> response = null;
        SingleSendMailResponse resp = null;
        try {
            response = client.singleSendMail(singleSendMailRequest);
            // get() blocks the calling thread until the async send completes, so the method
            // behaves as a synchronous call.
            resp = response.get();
        } catch (InterruptedException e) {
            return BaseResponse.failedWithMsg(e.getMessage());
        } catch (ExecutionException e) {
            return BaseResponse.failedWithMsg(e.getMessage());
        } catch (Exception e) {
            return BaseResponse.failedWithMsg(e.getMessage());
        } finally {
            // Runs on both the success and error paths, so the client built for this call is
            // closed before the method returns.
            client.close();
        }
        try {
            // Only reached after a successful send; if serializing the response fails, a plain
            // "fail" message is returned instead.
            return BaseResponse.successWithData(JsonUtil.toJson(resp));
        } catch (JsonProcessingException e) {
            return BaseResponse.failedWithMsg("fail");
        }
    }
}
