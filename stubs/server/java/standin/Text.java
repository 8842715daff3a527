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

    /** Text made safe inside an XML or HTML element. */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One XML element, empty when the text is. */
    static String element(String tag, String text) {
        String escaped = escape(text);
        return escaped.isEmpty() ? "<" + tag + "/>" : "<" + tag + ">" + escaped + "</" + tag + ">";
    }
}
