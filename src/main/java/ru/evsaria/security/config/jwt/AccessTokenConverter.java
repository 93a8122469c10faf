package ru.evsaria.security.config.jwt;

import java.util.Collection;
import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;

import ru.evsaria.security.Roles;

/**
 * @brief Преобразование ролей SuP из JWT-токена в набор ролей пользователя
 */
public class AccessTokenConverter implements Converter<Jwt, Collection<GrantedAuthority>> {

    private static final String ROLES_CLAIM = "roles";

    /**
     * @brief Сформировать роли пользователя из поля 'roles' JWT-токена
     *
     *     Роль из перечня 'ALLOWED_ROLES' принимает вид ROLE_SOMETHING, остальные (например, uuid-роли) остаются как есть
     *
     * @param jwt JWT-токен пользователя
     *
     * @return Набор ролей пользователя (пустой, если в токене нет поля 'roles')
     */
    @Override
    public Collection<GrantedAuthority> convert(Jwt jwt) {
        List<String> roles = jwt.getClaimAsStringList(ROLES_CLAIM);
        // A token without 'roles' still authenticates, only with no authorities.
        if (roles == null) return List.of();

        // Example: ["print", "<uuid>"] becomes ["ROLE_print", "<uuid>"]; order and duplicates are
        // kept, and the list is unmodifiable.
        return roles.stream()
                .map(role -> Roles.ALLOWED_ROLES.contains(role) ? Roles.PREFIX + role : role)
                .<GrantedAuthority>map(SimpleGrantedAuthority::new)
                .toList();
    }
}
