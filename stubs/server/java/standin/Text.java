/*
 * Stand-in for the app's backend: text helpers shared by the endpoints.
 */
package standin;

import java.text.Normalizer;

final class Text {
    private Text() {
    }

    /** Vietnamese text without its accents, as the app sends search words: "Đà Nẵng" gives "Da Nang". */
    static String noSign(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replace('đ', 'd').replace('Đ', 'D');
    }
}
