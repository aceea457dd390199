/*
 * Turns three exception types thrown by any controller into a BaseResponse body. No status
 * annotation is set, so the HTTP status stays 200 and clients tell outcomes apart by the code
 * field.
 */
package com.evredor.nft.config;

import com.evredor.nft.auth.PlayerDisabledException;
import com.evredor.nft.auth.TokenInvalidedException;
import com.evredor.nft.bean.dto.resp.BaseResponse;
import com.evredor.nft.utils.ResponseMessageUtil;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a handler that found no logged-in player (code 401) or a disabled one (code 403) with a
 * failed BaseResponse; a form that fails its @Validated checks answers code 103 with the field and
 * the check's message key (such as usernameIsNull).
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

    @ExceptionHandler(BindException.class)
    public BaseResponse bindFailed(BindException e) {
        // getFieldError gives only the first field error, so one problem is reported even when
        // several fields fail.
        FieldError error = e.getFieldError();
        if (error == null) {
            // An object-level error names no field, so the reply uses an empty field name and the
            // first error's message.
            return BaseResponse.failWithKey("", e.getAllErrors().get(0).getDefaultMessage());
        }
        // The default message is the check's message attribute, such as usernameIsNull, passed on
        // as the lookup key.
        return BaseResponse.failWithKey(error.getField(), error.getDefaultMessage());
    }
}
