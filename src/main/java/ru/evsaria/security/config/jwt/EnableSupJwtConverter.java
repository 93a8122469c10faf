/*
 * A marker annotation with no attributes that pulls AccessTokenConverterConfiguration into the
 * Spring context of the class it annotates.
 */
package ru.evsaria.security.config.jwt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({AccessTokenConverterConfiguration.class})
public @interface EnableSupJwtConverter {
}
