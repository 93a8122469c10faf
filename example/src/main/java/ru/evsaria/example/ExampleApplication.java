/*
 * A Spring Boot demo service that puts the library's security setup in front of a few REST
 * endpoints. The SetupSecurity rules decide which requests reach each handler: /public open to
 * all, /admin for the admin role, and POST under /print for the print role. Roles are read from
 * the bearer token's 'roles' claim, and CORS is open to any origin. The /me handler shows what the
 * role-check utilities return for the current caller.
 */
package ru.evsaria.example;

import java.util.Collection;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.evsaria.security.Roles;
import ru.evsaria.security.annotations.SecurityRule;
import ru.evsaria.security.annotations.SetupSecurity;
import ru.evsaria.security.config.cors.EnableWildcardCors;
import ru.evsaria.security.config.jwt.EnableSupJwtConverter;
import ru.evsaria.security.utils.SecurityRoleUtils;

/**
 * @brief Пример API, защищённого библиотекой Security
 */
@SpringBootApplication
@EnableSupJwtConverter
@EnableWildcardCors
@SetupSecurity(rules = {
        @SecurityRule(path = "/public/**", permitAll = true),
        @SecurityRule(path = "/admin/**", roles = Roles.ROLE_ADMIN),
        @SecurityRule(path = "/print/**", methods = "POST", roles = Roles.ROLE_PRINT)
})
@RestController
public class ExampleApplication {

    // Starts the application context, which applies the class-level security, CORS and JWT
    // annotations before any handler is served.
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/public/hello")
    String hello() {
        return "hello, anyone";
    }

    @GetMapping("/admin/stats")
    String stats() {
        return "stats, for admins";
    }

    // The /print rule lists only POST, so this GET falls outside it and is held only to whatever
    // applies to other requests.
    @GetMapping("/print/jobs")
    String jobs() {
        return "print jobs, for any caller with a token";
    }

    // POST matches the /print rule, so a caller without the print role is refused before this
    // runs.
    @PostMapping("/print/jobs")
    String print() {
        return "print job queued, for print";
    }

    // The authority parameter defaults to empty when not given, so the endpoint also works without
    // a query string.
    @GetMapping("/me")
    Map<String, Object> me(Authentication authentication, @RequestParam(defaultValue = "") String authority) {
        // These authorities are the ones the JWT converter built from the token's 'roles' claim,
        // with known role names prefixed and others left as they are.
        Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
        // Map.of keeps no fixed key order, so the JSON fields may come out in any order.
        return Map.of(
                "authorities", authorities.stream().map(GrantedAuthority::getAuthority).toList(),
                "hasRequiredRole(print)", SecurityRoleUtils.hasRequiredRole(authorities, Roles.ROLE_PRINT),
                "hasAnyOfRequiredRoles(admin, teacher)", SecurityRoleUtils.hasAnyOfRequiredRoles(authorities, Roles.ROLE_ADMIN, Roles.ROLE_TEACHER),
                "hasRequiredAuthority(" + authority + ")", SecurityRoleUtils.hasRequiredAuthority(authorities, authority));
    }
}
