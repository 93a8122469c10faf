/*
 * Role names accepted by the module; Roles.PREFIX is prepended when matching granted authorities,
 * so "admin" is checked as "ROLE_admin".
 */
package ru.evsaria.security;

import java.util.List;

/**
 * @brief Набор ролей, необходимых в модуле
 */
public class Roles {

    public static final String PREFIX = "ROLE_";

    public static final String ROLE_USER = "user";
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_TEACHER = "teacher";
    public static final String ROLE_MAINTAINER = "maintainer";
    public static final String ROLE_PRINT = "print";
    public static final String ROLE_QUEUE = "queue";
    public static final String ROLE_CONVERT = "convert";

    private Roles() {
    }

    /**
     * Lists every constant above; a role missing here makes SecurityRoleUtils.hasRequiredRole
     * throw IllegalArgumentException.
     */
    public static final List<String> ALLOWED_ROLES = List.of(ROLE_USER, ROLE_ADMIN, ROLE_TEACHER, ROLE_MAINTAINER, ROLE_PRINT, ROLE_QUEUE, ROLE_CONVERT);
}
