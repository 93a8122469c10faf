/*
 * Boots small apps carrying the library annotations and drives requests through MockMvc to check
 * access rules, role conversion and CORS. The bearer text is not a real token: the 'as' helper
 * puts role names in the Authorization header, and Api's decoder splits that text on dots into a
 * 'roles' claim. Api's catch-all endpoint echoes the resulting authorities, so tests can read them
 * from the response body. The outer tests run against App. The nested class starts a separate
 * context from OpenApp to check the top-level permitAll switch.
 */
package ru.evsaria.security;

import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.test.context.NestedTestConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.evsaria.security.annotations.SecurityRule;
import ru.evsaria.security.annotations.SetupSecurity;
import ru.evsaria.security.config.cors.EnableWildcardCors;
import ru.evsaria.security.config.jwt.EnableSupJwtConverter;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(classes = SetupSecurityTest.App.class)
@AutoConfigureMockMvc
class SetupSecurityTest {

    /**
     * A uuid-shaped role name that is not in the allowed list, so the converter is expected to
     * keep it without a prefix.
     */
    private static final String UUID_ROLE = "5b1c7c2e-8d7a-4f57-9a55-1f0c2d3e4f50";

    @Autowired
    MockMvc mvc;

    @Test
    void rulesLimitPathsAndMethods() throws Exception {
        mvc.perform(get("/open/page")).andExpect(status().isOk());
        // Without a bearer token the caller is not authenticated, giving 401. The next line gives
        // 403, because the caller is known but lacks the admin role.
        mvc.perform(get("/admin/page")).andExpect(status().isUnauthorized());
        mvc.perform(as(get("/admin/page"), "user")).andExpect(status().isForbidden());
        mvc.perform(as(get("/admin/page"), "admin")).andExpect(status().isOk());
        mvc.perform(as(post("/print/job"), "user")).andExpect(status().isForbidden());
        mvc.perform(as(post("/print/job"), "print")).andExpect(status().isOk());
        // The /print rule names only POST, so a GET there by any authenticated caller is expected
        // to pass.
        mvc.perform(as(get("/print/job"), "user")).andExpect(status().isOk());
        // /other matches no rule, and the test expects such requests to need some token but no
        // particular role.
        mvc.perform(get("/other")).andExpect(status().isUnauthorized());
        mvc.perform(as(get("/other"), "user")).andExpect(status().isOk());
    }

    @Test
    void supRolesBecomeAuthorities() throws Exception {
        // The decoder turns 'print.<uuid>' into roles [print, <uuid>]. Only 'print' is a known
        // role name, so the body is expected to hold "ROLE_print" next to the unchanged uuid.
        mvc.perform(as(get("/other"), "print." + UUID_ROLE))
                .andExpect(content().string(containsString("\"ROLE_print\"")))
                .andExpect(content().string(containsString("\"" + UUID_ROLE + "\"")));
    }

    @Test
    void corsAllowsAnyOrigin() throws Exception {
        // A CORS preflight without a token. The test expects 200 with a wildcard origin even
        // though a plain request to /other without a token gets 401.
        mvc.perform(options("/other").header("Origin", "https://any.example")
                        .header("Access-Control-Request-Method", "DELETE"))
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Origin", "*"));
    }

    @Nested
    @NestedTestConfiguration(NestedTestConfiguration.EnclosingConfiguration.OVERRIDE)
    @SpringBootTest(classes = OpenApp.class)
    @AutoConfigureMockMvc
    class PermitAll {

        @Autowired
        MockMvc mvc;

        @Test
        void remainingRequestsAreOpen() throws Exception {
            mvc.perform(get("/other")).andExpect(status().isOk());
            // With permitAll = true, paths matching no rule open up, but the admin rule still
            // demands a token.
            mvc.perform(get("/admin/page")).andExpect(status().isUnauthorized());
        }
    }

    /**
     * Puts role names straight into the bearer value. Several roles are joined with dots, which
     * the decoder splits back apart.
     */
    static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request, String roles) {
        return request.header("Authorization", "Bearer " + roles);
    }

    /**
     * Mirrors the example application's rules, with /open in place of /public.
     */
    @EnableAutoConfiguration
    @EnableSupJwtConverter
    @EnableWildcardCors
    @SetupSecurity(rules = {
            @SecurityRule(path = "/open/**", permitAll = true),
            @SecurityRule(path = "/admin/**", roles = Roles.ROLE_ADMIN),
            @SecurityRule(path = "/print/**", methods = "POST", roles = Roles.ROLE_PRINT)
    })
    @Import(Api.class)
    static class App {
    }

    /**
     * Has no JWT converter or CORS annotation, since its test sends no token and no preflight.
     */
    @EnableAutoConfiguration
    @SetupSecurity(rules = @SecurityRule(path = "/admin/**", roles = Roles.ROLE_ADMIN), permitAll = true)
    @Import(Api.class)
    static class OpenApp {
    }

    /**
     * Imported by both apps, so both share the fake decoder and the catch-all endpoint.
     */
    @RestController
    static class Api {

        /** The token text stands in for a SuP token: its parts (split by dots) are the caller's roles. */
        @Bean
        JwtDecoder jwtDecoder() {
            // The 'alg' header is set because Spring's Jwt requires at least one header. The split
            // takes a regex, hence the escaped dot, and text with no dot becomes a one-element
            // list.
            return token -> Jwt.withTokenValue(token).header("alg", "none").claim("roles", List.of(token.split("\\."))).build();
        }

        @RequestMapping("/**")
        Object authorities(Authentication authentication) {
            // Authentication is null on permitted paths when no token is sent, and the empty list
            // keeps getAuthorities from being called on null.
            return authentication == null ? List.of() : authentication.getAuthorities();
        }
    }
}
