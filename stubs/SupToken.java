// Stand-in for the SuP sign-in service (which can't be had here): prints an RS256-signed JWT
// (sub, iat, exp an hour on, 'roles' = the arguments), signed with stubs/sup-private.pem.
// Run from the project root: java stubs/SupToken.java ROLE...

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SupToken {

    public static void main(String[] roles) throws Exception {
        String pem = Files.readString(Path.of("stubs/sup-private.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))));

        long now = System.currentTimeMillis() / 1000;
        String claims = String.format("{\"sub\":\"sup-user\",\"iat\":%d,\"exp\":%d,\"roles\":[%s]}", now, now + 3600,
                Stream.of(roles).map(role -> "\"" + role + "\"").collect(Collectors.joining(",")));

        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = base64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8));
        signature.update(unsigned.getBytes(StandardCharsets.UTF_8));
        System.out.println(unsigned + "." + base64.encodeToString(signature.sign()));
    }
}
