/*
 * Publishes one CorsConfigurationSource that applies the same open CORS policy to every request
 * path. Any origin, method and request header is allowed.
 */
package ru.evsaria.security.config.cors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

/**
 * @brief Настройка CORS, разрешающая запросы с любого источника, любым методом и с любыми заголовками
 */
@Configuration
public class WildcardCorsConfiguration {

    @Bean
    CorsConfigurationSource corsConfigurationSource() {
        CorsConfiguration configuration = new CorsConfiguration();
        // CorsConfiguration.ALL is the '*' wildcard, so preflight responses carry
        // Access-Control-Allow-Origin: * rather than echoing the caller's origin.
        configuration.addAllowedOrigin(CorsConfiguration.ALL);
        configuration.addAllowedMethod(CorsConfiguration.ALL);
        configuration.addAllowedHeader(CorsConfiguration.ALL);

        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }
}
