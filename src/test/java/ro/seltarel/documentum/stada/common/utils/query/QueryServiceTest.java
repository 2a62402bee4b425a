/*
 * Checks the static DQL helpers of QueryService: filling numbered placeholders, and joining arrays
 * into a plain list or into the inside of a quoted IN clause.
 */
package ro.seltarel.documentum.stada.common.utils.query;

import org.junit.Test;

import static org.junit.Assert.*;

public class QueryServiceTest {

    @Test
    public void toDqlFillsPlaceholdersWithQuotesDoubled() {
        // Single quotes in values are doubled and a dollar sign is kept as it is. %10 is filled
        // with the tenth value, not with the first value followed by 0.
        assertEquals("name = 'o''hara' or code = 'a$1'",
                QueryService.toDql("name = '%1' or code = '%2'", new Object[]{"o'hara", "a$1"}));
        assertEquals("a b c d e f g h i j", QueryService.toDql("%1 %2 %3 %4 %5 %6 %7 %8 %9 %10",
                new Object[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"}));
    }

    @Test
    public void arraysJoinIntoAListOrAnInClause() {
        assertEquals("a,b", QueryService.getStringFromArray(new Object[]{"a", "b"}));
        // The IN form puts quote, comma, quote between values and doubles quotes inside them,
        // leaving the outer quotes to the query. An empty or null array gives null.
        assertEquals("a','b''c", QueryService.getInClauseObjectsFromArray(new Object[]{"a", "b'c"}));
        assertEquals("a,b','c", QueryService.getInClauseObjectsFromArray(new Object[]{"a,b", "c"}));
        assertNull(QueryService.getStringFromArray(new Object[0]));
        assertNull(QueryService.getInClauseObjectsFromArray(null));
    }
}
