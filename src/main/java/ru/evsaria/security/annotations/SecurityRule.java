package ru.evsaria.security.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.evsaria.security.Roles;

/**
 * @brief Описание правил доступа к API
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SecurityRule {
    /**
     * @brief Путь, на который нужно ограничить доступ
     * @return Путь модулю, по которому производится запрос
     */
    String path() default "/**";

    /**
     * @brief Список методов, на которые нужно ограничить доступ (если не задан (default), то ограничение доступа
     * будет осуществляться для всех методов по пути (см. параметр 'roles'))
     * @return Перечень методов запроса (GET, POST, PUT, DELETE)
     */
    String[] methods() default {};

    /**
     * @brief Роль, на основании которой нужно разрешить или запретить доступ (будут взяты из JWT-токена пользователя)
     * @return Список ролей (должен быть из перечня 'ALLOWED_ROLES')
     */
    String[] roles() default Roles.ROLE_USER;

    /**
     * @brief Флаг, говорящий о том, нужно ли разрешить доступ всем или только указанным ролям
     * @return Разрешение или запрет
     */
    boolean permitAll() default false;
}
