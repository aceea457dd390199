/*
 * Marks a controller class; RUNTIME retention keeps the value readable by reflection, and the TYPE
 * target keeps it off methods.
 */
package com.evredor.nft.interceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the group of operations a controller's handlers belong to, for the operation log.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MainOper {
    String value();
}
