/*
 * Tests the Record readers. MapRecord must tell a key mapped to null from a missing key.
 * BeanRecord must follow dotted paths through getters, and index paths must pick list elements.
 * ConverterRecord must rename only the leading path name, and EmptyRecord must have no fields at
 * all.
 */
package com.pelvotor.data.qc.api;

import com.pelvotor.data.qc.api.record.BeanRecord;
import com.pelvotor.data.qc.api.record.ConverterRecord;
import com.pelvotor.data.qc.api.record.EmptyRecord;
import com.pelvotor.data.qc.api.record.MapRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RecordTest {

    @Test
    void mapRecordTellsAbsentFieldFromNullValue() {
        Map<String, Object> map = new HashMap<>();
        map.put("NAME", null);
        map.put("AGE", 42);
        Record record = MapRecord.of(map);

        assertTrue(record.getObject("NAME").exists());
        // A present null value wins over the default, so get returns null rather than "default".
        assertNull(record.get("NAME", "default"));
        assertFalse(record.getObject("MISSING").exists());
        assertEquals("default", record.get("MISSING", "default"));
        // The Integer 42 comes back from get as the text "42".
        assertEquals("42", record.get("AGE"));
    }

    @Test
    void beanRecordReadsNestedPaths() {
        Record record = BeanRecord.of(new Person("Ann", new Person("Bob", null)));

        assertEquals("Bob", record.get("parent.name"));
        // Bob's parent is null, yet the path exists because getParent is there.
        assertTrue(record.getObject("parent.parent").exists());
        // Person has no getAge, so the path does not exist at all.
        assertFalse(record.getObject("age").exists());
        // Index 1 picks the second element, "b".
        assertEquals("b", MapRecord.of(Map.of("items", List.of("a", "b"))).get("items[1]"));
    }

    @Test
    void converterRecordConvertsOnlyTheLeadingName() {
        ConverterRecord record = ConverterRecord.lowerCamelToUpperUnderscore(
                BeanRecord.of(new Person("Ann", new Person("Bob", null))));

        // Only the leading PARENT becomes parent; the rest of the path, name, stays as given.
        assertEquals("parent.name", record.convert("PARENT.name"));
        assertEquals("Bob", record.get("PARENT.name"));
        // The empty record has no field, so every lookup falls back to the given default.
        assertFalse(EmptyRecord.INSTANCE.getObject("PARENT").exists());
        assertEquals("x", EmptyRecord.INSTANCE.get("PARENT", "x"));
    }

    /**
     * Ann's parent is Bob and Bob's parent is null, which gives a path that exists but holds null.
     */
    public static class Person {
        private final String name;
        private final Person parent;

        Person(String name, Person parent) {
            this.name = name;
            this.parent = parent;
        }

        public String getName() {
            return name;
        }

        public Person getParent() {
            return parent;
        }
    }
}
