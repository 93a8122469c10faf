package ru.evsaria.security.utils;

import java.util.Collection;
import java.util.stream.Stream;

import org.springframework.security.core.GrantedAuthority;

import ru.evsaria.security.Roles;

/**
 * @brief Набор методов для обработки ролей SuP в OAuth
 *
 *     Формирование вида ROLE_SOMETHING из представления в JWT-токене и правила сопоставления uuid-ролей из JWT-токена
 *     можно посмотреть в классе {@link ru.evsaria.security.config.jwt.AccessTokenConverter#convert(Jwt)
 *     AccessTokenConverter}
 */
public class SecurityRoleUtils {

    private SecurityRoleUtils() {
    }

    /**
     * @brief Проверить, имеет ли пользователь роль role
     *
     * @param authorities Набор ролей пользователя из JWT-токена
     * @param role Необходимая роль (см. {@link ru.evsaria.security.Roles Roles})
     *
     * @return true - если пользователь имеет роль role, иначе false
     */
    public static boolean hasRequiredRole(Collection<? extends GrantedAuthority> authorities, String role) throws IllegalArgumentException {
        // An unknown role name throws instead of returning false, which catches typos in role
        // constants.
        if (!Roles.ALLOWED_ROLES.contains(role))
            throw new IllegalArgumentException("Roles.ALLOWED_ROLES does not contains role '" + role + "'");
        // The check is exact and case-sensitive: "admin" matches only the authority "ROLE_admin".
        return hasRequiredAuthority(authorities, role, Roles.PREFIX);
    }

    /**
     * @brief Проверить, имеет ли пользователь хотя бы одну из перечисленных роль
     *
     * @param authorities Набор ролей пользователя из JWT-токена
     * @param roles Необходимая роль (см. {@link ru.evsaria.security.Roles Roles})
     *
     * @return true - если пользователь имеет хотя бы одну роль из набора roles, иначе false
     */
    public static boolean hasAnyOfRequiredRoles(Collection<? extends GrantedAuthority> authorities, String... roles) {
        // Unlike hasRequiredRole, names are not checked against ALLOWED_ROLES. An empty roles
        // argument or empty authorities gives false.
        return authorities.stream()
                .map(GrantedAuthority::getAuthority)
                .anyMatch(g -> Stream.of(roles)
                        .map(Roles.PREFIX::concat)
                        .anyMatch(g::equals)
                );
    }

    /**
     * @brief Кастомные методы
     *
     * @param authorities Набор ролей пользователя из JWT-токена
     * @param authority Необходимая аутентификация
     *
     * @return true - если пользователь имеет роль authority, иначе false
     */
    public static boolean hasRequiredAuthority(Collection<? extends GrantedAuthority> authorities, String authority) {
        // No prefix is added, so the authority must match the full stored string.
        return hasRequiredAuthority(authorities, authority, "");
    }
    /**
     * Matches only when an authority equals prefix + authority exactly; "ROLE_" + "queue" gives
     * "ROLE_queue".
     */
    public static boolean hasRequiredAuthority(Collection<? extends GrantedAuthority> authorities, String authority, String prefix) {
        return authorities.stream()
                .map(GrantedAuthority::getAuthority)
                .anyMatch(g -> g.equals(prefix + authority));
    }
}
