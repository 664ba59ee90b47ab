/*
 * Offers rectangle tests, a bounded random integer and a small recursive-descent parser for
 * integer formulas. evaluate stores the formula, a cursor and the value array in static fields,
 * then sum, product and term call one another: sum handles + and -, product handles * and /, and
 * term reads numbers, $n lookups, unary minus and parentheses. Operators of equal rank apply left
 * to right. Because the parser state is static and shared, evaluations must not run at the same
 * time.
 */
package unnamed;

import java.util.Random;

public final class CollisionChecker
{

    public static final boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // Strict comparisons mean rectangles that only share an edge do not count, e.g. x1=0,
        // w1=10 and x2=10 gives 10 < 10, which is false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static final boolean touches(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // The <= comparisons make the shared-edge case count as touching.
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    public static final int random(int min, int max)
    {
        // Masking clears the sign bit so the remainder is never negative, giving a result from min
        // to max inclusive, e.g. random(3, 5) is 3 + n % 3.
        return min + (random.nextInt() & 0x7fffffff) % (max - min + 1);
    }

    // integer arithmetic: numbers, $n = values[n], + - * /, parentheses
    public static final int evaluate(String formula, int values[])
    {
        text = formula;
        cursor = 0;
        CollisionChecker.values = values;
        return sum();
    }

    private static int sum()
    {
        int value = product();
        while(cursor < text.length() && (text.charAt(cursor) == '+' || text.charAt(cursor) == '-'))
            if(text.charAt(cursor++) == '+')
                value += product();
            else
                value -= product();
        return value;
    }

    private static int product()
    {
        int value = term();
        while(cursor < text.length() && (text.charAt(cursor) == '*' || text.charAt(cursor) == '/'))
            if(text.charAt(cursor++) == '*')
                value *= term();
            else
                value /= term();
        return value;
    }

    private static int term()
    {
        while(text.charAt(cursor) == ' ')
            cursor++;
        char c = text.charAt(cursor++);
        int value;
        if(c == '(')
        {
            value = sum();
            // Steps over the character that ends the inner sum, the closing parenthesis.
            cursor++;
        } else
        if(c == '-')
        {
            value = -term();
        } else
        {
            // After '$' the digits begin at the cursor; otherwise c was itself the first digit, so
            // start steps back one, e.g. "$12" reads values[12].
            int start = c == '$' ? cursor : cursor - 1;
            while(cursor < text.length() && Character.isDigit(text.charAt(cursor)))
                cursor++;
            value = Integer.parseInt(text.substring(start, cursor));
            if(c == '$')
                value = values[value];
        }
        while(cursor < text.length() && text.charAt(cursor) == ' ')
            cursor++;
        return value;
    }

    private static final Random random = new Random();
    private static String text;
    private static int cursor;
    private static int values[];
}
