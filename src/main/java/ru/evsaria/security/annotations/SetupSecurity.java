package ru.evsaria.security.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;

import ru.evsaria.security.processor.SecurityConfigurationProcessor;

/**
 * @brief Аннотация, задающая настройки безопасности при работе с API
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@EnableWebSecurity
@Import(SecurityConfigurationProcessor.class)
public @interface SetupSecurity {

    /**
     * @brief Контроль доступа к API (ограничить доступ по пути и методам по ролям)
     * @return Описание (см. {@link SecurityRule SecurityRule})
     */
    SecurityRule[] rules() default {@SecurityRule()};

    /**
     * @brief Разрешить доступ к API всем запросам, не подпавшим ни под одно из правил 'rules'
     * @return Тумблер для разрешения/запрета остальных запросов (если 'false', то требуется аутентификация)
     */
    boolean permitAll() default false;


}
