/*
 * Marks a handler method; RUNTIME retention keeps the value readable by reflection, beside the
 * MainOper name of its class.
 */
package com.evredor.nft.interceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the operation a handler performs, for the operation log.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SubOper {
    String value();
}
