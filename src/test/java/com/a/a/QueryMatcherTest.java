/*
 * Tests QueryMatcher against one fixed user record, whose fields are looked up by name. The first
 * test covers $and, $or, $not and $nor, and the second covers the field operators, including
 * comparisons of dotted version text.
 */
package com.a.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.query.QueryMatcher;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Query documents with the logical and field operators, version-like text compared part by part. */
@RunWith(RobolectricTestRunner.class)
public class QueryMatcherTest {
    /**
     * Fixed record that every query is matched against; a field not in the map, such as "missing",
     * looks up as null.
     */
    private final Map<String, Object> user = Map.of("level", 5, "country", "US", "version", "1.10.2", "name", "rescuer");

    private boolean matches(String query) throws Exception {
        // user::get serves as the field lookup, so each field name in a query is resolved straight
        // from the map.
        return QueryMatcher.INSTANCE.matches(new JSONObject(query), user::get);
    }

    @Test
    public void logicalOperatorsCombineFields() throws Exception {
        assertTrue(matches("{\"$and\":[{\"level\":{\"$gte\":5}},{\"$or\":[{\"country\":\"CN\"},{\"country\":\"US\"}]}]}"));
        // Fails because $gt is strict: level 5 is not greater than 5.
        assertFalse(matches("{\"$and\":[{\"level\":{\"$gt\":5}},{\"country\":\"US\"}]}"));
        assertTrue(matches("{\"$not\":{\"country\":\"CN\"}}"));
        assertFalse(matches("{\"$nor\":[{\"country\":\"CN\"},{\"level\":5}]}"));
        // The test expects entries that are not objects, such as 1 or "x", not to make the query
        // fail, and expects the query with both top-level operators to match.
        assertTrue(matches("{\"$and\":[1,{\"country\":\"US\"}],\"$or\":[\"x\",{\"level\":5}]}"));
    }

    @Test
    public void fieldOperatorsCompareValues() throws Exception {
        // "1.10.2" counts as greater than "1.9" because the parts are compared as numbers, 10
        // against 9, and not as text.
        assertTrue(matches("{\"version\":{\"$gt\":\"1.9\"}}"));
        // "1.10.2" is not below "1.10": the first two parts are equal and the extra part makes it
        // larger.
        assertFalse(matches("{\"version\":{\"$lt\":\"1.10\"}}"));
        assertTrue(matches("{\"country\":{\"$in\":[\"US\",\"CA\"]}}"));
        assertTrue(matches("{\"level\":{\"$between\":[1,9]}}"));
        assertTrue(matches("{\"name\":{\"$startsWith\":\"res\"}}"));
        assertTrue(matches("{\"name\":{\"$notContains\":\"x\"}}"));
        // A field that is absent from the record satisfies $null:true.
        assertTrue(matches("{\"name\":{\"$regex\":\"scu\"},\"missing\":{\"$null\":true}}"));
        assertFalse(matches("{\"level\":{\"$ne\":5}}"));
    }
}
