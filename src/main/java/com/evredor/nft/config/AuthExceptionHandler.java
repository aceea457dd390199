package com.evredor.nft.config;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a handler that found no logged-in player (code 401) or a disabled one (code 403) with a
 * failed BaseResponse.
 */
@RestControllerAdvice
public class AuthExceptionHandler {

    @ExceptionHandler(TokenInvalidedException.class)
    public BaseResponse tokenInvalided() {
        return new BaseResponse(401, "not login");
    }

    @ExceptionHandler(PlayerDisabledException.class)
    public BaseResponse playerDisabled() {
        return new BaseResponse(403, "player disabled");
    }
}
