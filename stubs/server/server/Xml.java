package server;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A small XML writer for the backend stand-in's answers: elements, attributes and text, escaped.
 * Null values are left out, so an absent field gives no element.
 */
final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    private final Deque<String> open = new ArrayDeque<String>();
    private boolean inStartTag;

    /** Opens an element; attributes may follow until the next child or text. */
    Xml start(String name) {
        closeStartTag();
        sb.append('<').append(name);
        open.push(name);
        inStartTag = true;
        return this;
    }

    /** Adds an attribute to the element just opened; a null value adds nothing. */
    Xml attr(String name, Object value) {
        if (!inStartTag) throw new IllegalStateException("attribute after content: " + name);
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
        }
        return this;
    }

    Xml text(Object value) {
        closeStartTag();
        if (value != null) sb.append(escape(String.valueOf(value)));
        return this;
    }

    Xml end() {
        String name = open.pop();
        if (inStartTag) {
            sb.append("/>");
            inStartTag = false;
        } else {
            sb.append("</").append(name).append('>');
        }
        return this;
    }

    /** A child element holding only text; nothing when the value is null. */
    Xml element(String name, Object value) {
        if (value != null) start(name).text(value).end();
        return this;
    }

    /** An element with one url attribute (ImageUrl); nothing when the url is null. */
    Xml image(String name, String url) {
        if (url != null) start(name).attr("url", url).end();
        return this;
    }

    @Override
    public String toString() {
        if (!open.isEmpty()) throw new IllegalStateException("unclosed element " + open.peek());
        return sb.toString();
    }

    private void closeStartTag() {
        if (inStartTag) {
            sb.append('>');
            inStartTag = false;
        }
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
