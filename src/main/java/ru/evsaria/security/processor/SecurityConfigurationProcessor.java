/*
 * Builds the application's SecurityFilterChain from the @SetupSecurity annotation on the class
 * that imports this registrar. registerBeanDefinitions turns the annotation's rules into
 * SecurityRuleDto values and registers a filter-chain bean whose factory method is
 * securityFilterChain on a bean of this same class, passing the HttpSecurity bean, the rules and
 * the global permitAll flag. When the chain is created, CSRF is disabled, default CORS is enabled,
 * and "/error*" is permitted. The rules are then added in their declared order, followed by a
 * catch-all rule, and JWT resource-server authentication is set up.
 */
package ru.evsaria.security.processor;

import java.util.Arrays;
import java.util.List;

import lombok.Builder;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AuthorizeHttpRequestsConfigurer;
import org.springframework.security.config.annotation.web.configurers.CsrfConfigurer;
import org.springframework.security.web.SecurityFilterChain;

import ru.evsaria.security.annotations.SetupSecurity;

@Configuration
@ConditionalOnBean(annotation = SetupSecurity.class)
public class SecurityConfigurationProcessor implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {

        // Reads @SetupSecurity from the importing class; nested rules come back as an
        // AnnotationAttributes array.
        AnnotationAttributes attributes = (AnnotationAttributes) importingClassMetadata.getAnnotationAttributes(SetupSecurity.class.getName());


        AnnotationAttributes[] rulesAttributes = attributes.getAnnotationArray("rules");
        // For example, methods {"GET"} with roles {"admin"} becomes methods [HttpMethod.GET] with
        // roles ["admin"]; the array order is kept, and later matching depends on it.
        SecurityRuleDto[] rules = Arrays.stream(rulesAttributes)
                .map(attrs -> SecurityRuleDto.builder()
                        .path(attrs.getString("path"))
                        .methods(Arrays.stream(attrs.getStringArray("methods")).map(HttpMethod::valueOf).toList())
                        .roles(List.of(attrs.getStringArray("roles")))
                        .permitAll(attrs.getBoolean("permitAll"))
                        .build()
                ).toArray(SecurityRuleDto[]::new);

        boolean permitAll = attributes.getBoolean("permitAll");

        // The constructor arguments are given in the same order as the parameters of
        // securityFilterChain: the "httpSecurity" bean reference, the rules, then the flag.
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
                .rootBeanDefinition(SecurityFilterChain.class)
                .setFactoryMethodOnBean("securityFilterChain", "securityConfigurationProcessor")
                .addConstructorArgReference("httpSecurity")
                .addConstructorArgValue(rules)
                .addConstructorArgValue(permitAll);
        registry.registerBeanDefinition("securityFilterChain", beanDefinitionBuilder.getBeanDefinition());
        // Registers this class under the bean name that the factory method above refers to.
        registry.registerBeanDefinition("securityConfigurationProcessor",
                BeanDefinitionBuilder.rootBeanDefinition(SecurityConfigurationProcessor.class).getBeanDefinition());
    }

    public SecurityFilterChain securityFilterChain(HttpSecurity http, SecurityRuleDto[] rules, boolean permitAll) throws Exception {
        http
                .csrf(CsrfConfigurer::disable)
                .cors(Customizer.withDefaults())
                .authorizeHttpRequests(registry -> {
                            // Spring applies the first matcher that fits a request, so the error
                            // path is permitted before any rule could restrict it.
                            registry.requestMatchers("/error*").permitAll();
                            // Each rule goes through both helpers, but only one of them acts:
                            // setupForMethods when methods is non-empty, setupForPaths otherwise.
                            Arrays.stream(rules).forEach(r -> {
                                this.setupForMethods(registry, r);
                                this.setupForPaths(registry, r);
                            });
                            // anyRequest has to be registered last, after every specific matcher.
                            this.setupForRemains(registry, permitAll);
                        }
                );
        // Requests are authenticated with JWT bearer tokens using the default decoder settings.
        http.oauth2ResourceServer(rs -> rs.jwt(Customizer.withDefaults()));

        return http.build();
    }

    private void setupForMethods(AuthorizeHttpRequestsConfigurer<HttpSecurity>.AuthorizationManagerRequestMatcherRegistry registry, SecurityRuleDto r) {
        if (r.methods().isEmpty()) return;

        if (r.permitAll()) {
            r.methods().forEach(method -> registry.requestMatchers(method, r.path()).permitAll());
        } else {
            r.methods().forEach(method -> registry.requestMatchers(method, r.path()).hasAnyRole(r.roles().toArray(String[]::new)));
        }
    }

    private void setupForPaths(AuthorizeHttpRequestsConfigurer<HttpSecurity>.AuthorizationManagerRequestMatcherRegistry registry, SecurityRuleDto r) {
        // Handles only rules without methods, which restrict every HTTP method on the path.
        if (!r.methods().isEmpty()) return;

        if (r.permitAll()) {
            registry.requestMatchers(r.path()).permitAll();
        } else {
            registry.requestMatchers(r.path()).hasAnyRole(r.roles().toArray(String[]::new));
        }
    }

    /**
     * With permitAll false, unmatched requests still need a valid token but no specific role.
     */
    private void setupForRemains(AuthorizeHttpRequestsConfigurer<HttpSecurity>.AuthorizationManagerRequestMatcherRegistry registry, boolean permitAll) {
        if (permitAll) {
            registry.anyRequest().permitAll();
        } else {
            registry.anyRequest().authenticated();
        }
    }

    /**
     * Exposes the injected HttpSecurity under the name "httpSecurity", which the filter-chain
     * definition references.
     */
    @Bean
    HttpSecurity httpSecurity(HttpSecurity httpSecurity) {
        return httpSecurity;
    }

    /**
     * Holds the attributes of one rule in their parsed form; the methods strings have already been
     * converted to HttpMethod.
     */
    @Builder
    private record SecurityRuleDto(
            String path,
            List<HttpMethod> methods,
            List<String> roles,
            boolean permitAll
    ) {
    }
}
