package com.privenex.taflib.types;

import java.util.LinkedHashMap;

/**
 * A hash map that keeps its keys in insertion order; putting an existing key keeps its place.
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {
}
