/*
 * Prints the rule JSON to standard output as raw UTF-8 bytes, so its Chinese text does not depend
 * on the platform charset.
 */
import java.nio.charset.StandardCharsets;

import cn.com.xy.sms.sdk.Iservice.ParseEmail05015053;

/** Does the parse engine's part: asks the rule class for its rule and prints the JSON document. */
public class PrintRule {

    public static void main(String[] args) {
        byte[] json = ParseEmail05015053.getRecerJson().getBytes(StandardCharsets.UTF_8);
        System.out.write(json, 0, json.length);
        System.out.println();
    }
}
