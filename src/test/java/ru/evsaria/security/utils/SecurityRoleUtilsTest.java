/*
 * Builds authorities the way a real request would, through AccessTokenConverter, then checks the
 * SecurityRoleUtils checks against them. It also covers a role name the utilities refuse and a
 * token with no 'roles' claim.
 */
package ru.evsaria.security.utils;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;

import ru.evsaria.security.Roles;
import ru.evsaria.security.config.jwt.AccessTokenConverter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SecurityRoleUtilsTest {

    private static final String UUID_ROLE = "5b1c7c2e-8d7a-4f57-9a55-1f0c2d3e4f50";

    private static Collection<GrantedAuthority> authoritiesOf(Jwt.Builder token) {
        // The 'alg' header is added here because a Jwt cannot be built without at least one
        // header.
        return new AccessTokenConverter().convert(token.header("alg", "none").build());
    }

    @Test
    void checksRolesAndAuthoritiesFromToken() {
        // The token holds one known role and one uuid role, so the authorities become the prefixed
        // print role and the unchanged uuid.
        Collection<GrantedAuthority> authorities = authoritiesOf(Jwt.withTokenValue("t").claim("roles", List.of(Roles.ROLE_PRINT, UUID_ROLE)));

        assertTrue(SecurityRoleUtils.hasRequiredRole(authorities, Roles.ROLE_PRINT));
        assertFalse(SecurityRoleUtils.hasRequiredRole(authorities, Roles.ROLE_ADMIN));
        assertTrue(SecurityRoleUtils.hasAnyOfRequiredRoles(authorities, Roles.ROLE_ADMIN, Roles.ROLE_PRINT));
        assertFalse(SecurityRoleUtils.hasAnyOfRequiredRoles(authorities, Roles.ROLE_ADMIN, Roles.ROLE_USER));
        assertTrue(SecurityRoleUtils.hasRequiredAuthority(authorities, UUID_ROLE));
        // hasRequiredAuthority compares the stored text as-is, so the bare role name does not
        // match the authority the converter prefixed. The uuid on the line above does match, since
        // it was stored unchanged.
        assertFalse(SecurityRoleUtils.hasRequiredAuthority(authorities, Roles.ROLE_PRINT));
    }

    @Test
    void rejectsUnknownRoleAndTokenWithoutRoles() {
        // hasRequiredRole is expected to throw for a name outside the known roles rather than
        // return false.
        assertThrows(IllegalArgumentException.class, () -> SecurityRoleUtils.hasRequiredRole(List.of(), UUID_ROLE));
        // With no 'roles' claim the converter returns an empty collection instead of failing.
        assertTrue(authoritiesOf(Jwt.withTokenValue("t").subject("anonymous")).isEmpty());
    }
}
