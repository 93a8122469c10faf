/*
 * Builds the JwtAuthenticationConverter bean so that an authenticated JWT carries authorities
 * taken from its 'roles' claim.
 */
package ru.evsaria.security.config.jwt;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;

/**
 * @brief Настройка преобразования JWT-токена SuP в аутентификацию с ролями пользователя
 */
@Configuration
public class AccessTokenConverterConfiguration {

    @Bean
    JwtAuthenticationConverter jwtAuthenticationConverter() {
        JwtAuthenticationConverter converter = new JwtAuthenticationConverter();
        // Replaces Spring's default authorities converter, which would read 'scope' or 'scp'
        // claims as SCOPE_ authorities, with the 'roles'-based one.
        converter.setJwtGrantedAuthoritiesConverter(new AccessTokenConverter());
        return converter;
    }
}
