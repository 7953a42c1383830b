/*
 * Matches a whole string against a glob-style pattern by walking both with indexes.
 * Single-character elements advance both indexes by one. A run of '*' recursively tries every
 * remaining suffix of the string until one matches.
 */
package branorel.util;

/**
 * Wildcard matching of names and URLs.
 */
public class NFExprMatch
{
    /**
     * Returns true when the whole string matches the pattern, case-sensitively. In the pattern
     * '*' matches any run of characters (also none), '?' any one character, "[abc]" or "[a-z]"
     * one character of the set ("[!..]" or "[^..]" one not in it), and '\' makes the next
     * character literal. E.g. "*.cdl" matches "/projects/p/bar.cdl".
     */
    public static boolean exprMatch(String pattern, String s)
    {
        if (pattern == null || s == null)
            return false;
        return match(pattern, 0, s, 0);
    }

    private static boolean match(String p, int pi, String s, int si)
    {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '*') {
                while (pi < p.length() && p.charAt(pi) == '*')
                    pi++;
                if (pi == p.length())
                    return true;
                // k runs up to s.length() inclusive, so the star may take all the rest and leave
                // the empty string for the remaining pattern.
                for (int k = si; k <= s.length(); k++) {
                    if (match(p, pi, s, k))
                        return true;
                }
                return false;
            }
            if (si >= s.length())
                return false;
            char sc = s.charAt(si);
            if (c == '?') {
                pi++;
            } else if (c == '[') {
                // The search starts two past '[', so the set has at least one character. A ']'
                // right after '[' belongs to the set, as in "[]x]".
                int end = p.indexOf(']', pi + 2);
                if (end == -1) {
                    // no closing bracket: a literal '['
                    if (sc != '[')
                        return false;
                    pi++;
                } else {
                    if (!inSet(p, pi + 1, end, sc))
                        return false;
                    pi = end + 1;
                }
            } else {
                // A trailing backslash has nothing to escape and is matched as a literal
                // backslash.
                if (c == '\\' && pi + 1 < p.length())
                    c = p.charAt(++pi);
                if (c != sc)
                    return false;
                pi++;
            }
            si++;
        }
        // With the pattern used up, the result is a match only if the string is used up too, so
        // "a?" fails on "abc".
        return si == s.length();
    }

    // whether ch is in the set p[from..to)
    private static boolean inSet(String p, int from, int to, char ch)
    {
        boolean negate = false;
        if (p.charAt(from) == '!' || p.charAt(from) == '^') {
            negate = true;
            from++;
        }
        boolean found = false;
        for (int i = from; i < to; i++) {
            char lo = p.charAt(i);
            // A '-' forms a range only with a character on both sides inside the set, so in "[a-]"
            // it is literal. "[a-c]" matches 'b' because 'a' <= 'b' <= 'c'.
            if (i + 2 < to && p.charAt(i + 1) == '-') {
                char hi = p.charAt(i + 2);
                if (ch >= lo && ch <= hi)
                    found = true;
                i += 2;
            } else if (ch == lo) {
                found = true;
            }
        }
        // Negation flips the result: with "[!0-9]", a digit gives found true, so the method
        // returns false.
        return found != negate;
    }
}
