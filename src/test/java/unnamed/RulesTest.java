/*
 * Exercises static helpers for formula evaluation, rectangle overlap and touching, bounded random
 * draws, integer square root and the fixed-point round trip, each test standing alone.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// the arithmetic that attacks, skills and arrows rest on
public class RulesTest
{

    @Test
    public void formulaKeepsPrecedenceParenthesesAndValues()
    {
        // A $n token reads values[n], so $1 is 12 and $4 is 4.
        int values[] = {0, 12, 3, 7, 4};
        assertEquals(14, CollisionChecker.evaluate("2+3*4", values));
        assertEquals(20, CollisionChecker.evaluate("(2+3)*4", values));
        // Subtraction runs left to right: 10-3-6 gives 1.
        assertEquals(1, CollisionChecker.evaluate("10-6/2-3*2", values));
        assertEquals(20, CollisionChecker.evaluate("$1*2-$4", values));
        // (3-12)*2 is -18, divided by 3 is -6, plus 1 gives -5.
        assertEquals(-5, CollisionChecker.evaluate(" ( $2 - $1 ) * 2 / 3 + -( -1 )", values));
    }

    @Test
    public void rectanglesOverlapOrTouch()
    {
        assertTrue(CollisionChecker.intersects(0, 0, 10, 10, 9, 9, 5, 5));
        // Edges meeting at x=10 do not count as overlap, but touches accepts them.
        assertFalse(CollisionChecker.intersects(0, 0, 10, 10, 10, 0, 5, 5));
        assertTrue(CollisionChecker.touches(0, 0, 10, 10, 10, 0, 5, 5));
        // A gap of one at y=11 is neither.
        assertFalse(CollisionChecker.touches(0, 0, 10, 10, 0, 11, 5, 5));
    }

    @Test
    public void randomStaysWithinBothEnds()
    {
        boolean seen[] = new boolean[3];
        for(int i = 0; i < 300; i++)
            seen[CollisionChecker.random(2, 4) - 2] = true;
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void integerSquareRoot()
    {
        assertEquals(0, MathUtil.sqrt(0));
        // The result rounds down.
        assertEquals(9, MathUtil.sqrt(99));
        assertEquals(10, MathUtil.sqrt(100));
        assertEquals(37, MathUtil.toInt(MathUtil.toFixed(37)));
    }
}
