// Stand-in for the app's backend server, for local runs and tests: minimal multipart/form-data parser.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    static final class Part {
        String name;
        String filename; // null for plain text fields
        byte[] body;
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)");
    private static final Pattern PARAM = Pattern.compile("(?i);\\s*(name|filename)=(\"([^\"]*)\"|[^;\\s]*)");

    private Multipart() {}

    /** Returns the boundary of a multipart/form-data content type, or null. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Splits body into parts; stops quietly at the first malformed spot. */
    static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        if (pos < 0) return parts;
        pos += delim.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int lineEnd = indexOf(body, new byte[] {'\r', '\n'}, pos);
            if (lineEnd < 0) break;
            int hEnd = indexOf(body, headEnd, lineEnd);
            if (hEnd < 0) break;
            int start = hEnd + 4;
            int end = indexOf(body, next, start);
            if (end < 0) break;
            String headers = new String(body, lineEnd + 2, Math.max(0, hEnd - lineEnd - 2), StandardCharsets.UTF_8);
            Part p = new Part();
            for (String h : headers.split("\r\n")) {
                if (!h.toLowerCase().startsWith("content-disposition:")) continue;
                Matcher m = PARAM.matcher(h);
                while (m.find()) {
                    String v = m.group(3) != null ? m.group(3) : m.group(2);
                    if (m.group(1).equalsIgnoreCase("name")) p.name = v; else p.filename = v;
                }
            }
            p.body = Arrays.copyOfRange(body, start, end);
            if (p.name != null) parts.add(p);
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
